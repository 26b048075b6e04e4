// Stand-in for Luban (not served by any registry): decides whether a path gets compressed.
package top.zibin.luban;

public interface CompressionPredicate {
    /** Returns false to hand the file back uncompressed. */
    boolean apply(String path);
}
