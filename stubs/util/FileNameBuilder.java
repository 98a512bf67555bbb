// Stand-in for a library string helper that joins two parts (WeChat share names its file with it).
package util;

public class FileNameBuilder {
    public static String build(String name, String suffix) {
        return name + suffix;
    }
}
