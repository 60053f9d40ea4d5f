/*
 * Prepares the bundled proxy binaries ss-local, ss-tunnel, pdnsd and tun2socks in the app's data
 * directory. initVpnIfNeeded starts a background thread when the cached ss_ver is not 1. That
 * thread kills processes recorded in pid files, copies the binaries from assets and makes them
 * executable. It records ss_ver 1 only if every copy succeeded, a result passed through the static
 * copyFailed flag. Small helpers read a file's text and resolve a host name.
 */
package com.netease.gamecenter.service;

import android.content.res.AssetManager;

import com.netease.gamecenter.AppContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import unnamed.ShellUtils;
import unnamed.ConfigCache;
import unnamed.Logger2;
import unnamed.ErrorLogger;

public class Shadowsocks {
	static {
		// The native exec method needs this library loaded before the class is used.
		System.loadLibrary("system");
	}
	
	public static native void exec(String cmd);

	/**
	 * Set by copyAssetsDir on any listing or copy error, and reset at the start of each setup run.
	 */
	private static volatile boolean copyFailed = false;

	/**
	 * Lines are trimmed and joined with no separator, so a pid file "1234\n" gives "1234"; on a
	 * read error whatever was read so far is returned, possibly empty.
	 */
	public static String readFileContent(String filename) {
		StringBuilder sb = new StringBuilder();
		File file = new File(filename);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = "";
			while (line != null) {
				line = br.readLine();
				if (line == null) {
					break;
				}
				sb.append(line.trim());
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null for IPv6 requests and when lookup fails; otherwise the text form of the address
	 * InetAddress.getByName returns.
	 */
	public static String resolveAddress(String address, boolean ipv6) {
		String server = null;
		if (!ipv6) {
			server = resolveHostAddress(address);
		}
		return server;
	}

	private static String resolveHostAddress(String address) {
		String server = null;
		try {
			server = InetAddress.getByName(address).getHostAddress();
		} catch (Exception e) {

		}
		return server;
	}
	
	public static void initVpnIfNeeded()
	{
		// A failed setup never stores 1, so the next call tries again.
		if (ConfigCache.getInt("ss_ver", 0) != 1) {
	        new Thread(new Runnable() {
				@Override
				public void run() {
					setupVpnBinaries();
				}
	        }, "vpn_init").start();
		}
	}
	
	private static void setupVpnBinaries() {
		Logger2.debug("resetvpn");
        killVpnProcesses();
        
        copyFailed = false;
        copyAssetsDir("armeabi-v7a");
		List<String> commands = new ArrayList<String>();
		String files[] = {"ss-local", "ss-tunnel", "pdnsd", "tun2socks"};
		for (int i = 0; i < files.length; i++) 
		{
			commands.add("chmod 755 /data/data/com.netease.gamecenter/" + files[i]);
		}
		// chmod runs even after a failed copy; only the version flag is withheld.
		ShellUtils.runCommands(commands.toArray(new String[commands.size()]));
		if (copyFailed) {
			return;
		}
		ConfigCache.putInt("ss_ver", 1);
	}

	private static void killVpnProcesses() {
		List<String> commands = new ArrayList<String>();
		String files[] = {"ss-local", "ss-tunnel", "pdnsd", "tun2socks"};
		commands.clear();
		for (int i = 0; i < files.length; i++) 
		{
			try {
				// If either pid file is missing or not a number, neither process of that binary is
				// killed, but its pid and conf files are still removed below.
				int nat_pid = Integer.parseInt(Shadowsocks
						.readFileContent("/data/data/com.netease.gamecenter/" + files[i] + "-nat.pid"));
				int vpn_pid = Integer.parseInt(Shadowsocks
						.readFileContent("/data/data/com.netease.gamecenter/" + files[i] + "-vpn.pid"));
				// Each process is signalled twice, once through a shell kill -9 and once through
				// Process.killProcess.
				commands.add("kill -9 " + nat_pid);
				commands.add("kill -9 " + vpn_pid);
				android.os.Process.killProcess(nat_pid);
				android.os.Process.killProcess(vpn_pid);
			} catch (Exception e) {
				ErrorLogger.error("Shadowsocks", "unable to kill " + files[i]);
			}
			commands.add("rm -f /data/data/com.netease.gamecenter/" + files[i] + "-nat.pid");
			commands.add("rm -f /data/data/com.netease.gamecenter/" + files[i] + "-nat.conf");
			commands.add("rm -f /data/data/com.netease.gamecenter/" + files[i] + "-vpn.pid");
			commands.add("rm -f /data/data/com.netease.gamecenter/" + files[i] + "-vpn.conf");
		}
		ShellUtils.runCommands(commands.toArray(new String[commands.size()]));
	}

	private static void copyAssetsDir(String dir)
	{
        AssetManager assetManager = AppContext.getInstance().getAssets();
        String[] files = null;
        try {
            // If listing fails, nothing is copied and the run counts as failed.
            files = assetManager.list(dir);
        } catch (IOException e) {
            e.printStackTrace();
            copyFailed = true;
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (dir.length() > 0)
                    	in = assetManager.open(dir + "/" + files[i]);
                    else
                    	in = assetManager.open(files[i]);
                    // Files land flat in the data directory under their asset names, replacing any
                    // earlier copy.
                    out = new FileOutputStream("/data/data/com.netease.gamecenter/" + files[i]);
                    byte[] buffer = new byte[1024];
                    int read = in.read(buffer);
                    // read returns -1 at end of stream, ending the loop; a failure on one file
                    // sets copyFailed but the remaining files are still copied.
                    while (read > 0) {
                        out.write(buffer, 0, read);
                        read = in.read(buffer);
                    }
                    out.flush();
                    in.close();
                    out.close();
                } catch (Exception e) {
                	e.printStackTrace();
                	copyFailed = true;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
	}
}
