/*
 * Produces a file name string for a given url.
 */
package unnamed;

interface FileNameGenerator {
    String generate(String url);
}
