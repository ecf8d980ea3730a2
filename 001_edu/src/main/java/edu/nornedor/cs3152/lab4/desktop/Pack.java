/*
 * Builds a native package of the desktop jar with a bundled Java runtime, using Packr. main takes
 * the Windows settings from getWindowsConfig and passes them to Packr.pack; main does not call the
 * other two factory methods. Each factory fills a new Packr.Config with the same fields: the
 * target platform, a JDK archive, the jar under build/libs, the launcher main class, a
 * one-gigabyte heap limit, runtime paths to strip, and an output directory.
 */
package edu.nornedor.cs3152.lab4.desktop;

import com.badlogicgames.packr.Packr;

import java.util.Arrays;

public class Pack {
    public static void main(String[] args) {
        Packr.Config config = getWindowsConfig();
        try {
            // Any packing error is caught, its trace printed, and the process exits with status 1
            // so a calling build script can tell it failed.
            new Packr().pack(config);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    public static Packr.Config getMacConfig() {
        Packr.Config config = new Packr.Config();
        config.platform = Packr.Platform.mac;
        config.jdk = "https://bitbucket.org/example-user/openjdk-unofficial-builds/downloads/openjdk-1.7.0-u45-unofficial-icedtea-2.4.3-macosx-x86_64-image.zip";
        config.executable = "dispossessed";
        config.jar = "build/libs/desktop-1.0.jar";
        config.mainClass = "edu/nornedor/cs3152/lab4/desktop/DesktopLauncher";
        // -Xmx1G caps the packaged JVM heap at one gigabyte.
        config.vmArgs = Arrays.asList("-Xmx1G");
        // Packr removes these paths from the bundled runtime to make the package smaller.
        config.minimizeJre = new String[]{"jre/lib/rt/com/sun/corba", "jre/lib/rt/com/sun/jndi"};
        // The .app suffix makes the output directory a macOS application bundle.
        config.outDir = "dispossessed-mac.app";
        return config;
    }

    public static Packr.Config getWindowsConfig() {
        Packr.Config config = new Packr.Config();
        config.platform = Packr.Platform.windows;
        config.jdk = "https://bitbucket.org/example-user/openjdk-unofficial-builds/downloads/openjdk-1.7.0-u45-unofficial-icedtea-2.4.3-windows-i586-image.zip";
        config.executable = "dispossessed";
        config.jar = "build/libs/desktop-1.0.jar";
        config.mainClass = "edu/nornedor/cs3152/lab4/desktop/DesktopLauncher";
        config.vmArgs = Arrays.asList("-Xmx1G");
        config.minimizeJre = new String[]{"jre/lib/rt/com/sun/corba", "jre/lib/rt/com/sun/jndi"};
        config.outDir = "dispossessed-windows";
        return config;
    }

    public static Packr.Config getLinux64Config() {
        Packr.Config config = new Packr.Config();
        config.platform = Packr.Platform.windows;
        // Unlike the other two factories, this one points the JDK at a local file path instead of
        // a download.
        config.jdk = "/Users/builder/Downloads/openjdk-1.6.0-unofficial-b31-windows-i586-image.zip";
        config.executable = "dispossessed";
        config.jar = "build/libs/desktop-1.0.jar";
        config.mainClass = "edu/nornedor/cs3152/lab4/desktop/DesktopLauncher";
        config.vmArgs = Arrays.asList("-Xmx1G");
        config.minimizeJre = new String[]{"jre/lib/rt/com/sun/corba", "jre/lib/rt/com/sun/jndi"};
        config.outDir = "dispossessed-windows";
        return config;
    }
}
