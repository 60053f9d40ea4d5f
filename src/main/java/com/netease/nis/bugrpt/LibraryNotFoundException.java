package com.netease.nis.bugrpt;

/** A native library that neither the system nor the apk holds for this device's ABIs. */
public class LibraryNotFoundException extends java.io.IOException {
    public LibraryNotFoundException(String library) {
        super("could not find library " + library);
    }
}
