/*
 * Build step run by exec-maven-plugin (java build/AndroidBuild.java <target dir> <framework-res.apk>).
 * Maven leaves AARs off every class path, so this unpacks their classes into target/classes (test-scope
 * AARs into target/test-classes), copies their res with the fixes Debian's aapt v1 needs, and runs aapt:
 * R for the app and for every library package, and target/resources.ap_ that Robolectric loads.
 * It also makes the key store of the update server stand-in (stubs/server/UpdateServer.java).
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * args[0] is the target directory, args[1] the framework APK given to aapt as -I; aapt runs
     * once, after every library res folder and the ids folder are on its command.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        List<String> main = aars(target.resolve("aars-main.txt"));
        List<String> test = aars(target.resolve("aars-test.txt"));
        // An AAR in both scopes is unpacked only into classes.
        test.removeAll(main);
        Path resRoot = target.resolve("aar-res");
        // App res goes first; aapt gives earlier -S folders precedence over the library copies
        // appended later.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", "src/main/AndroidManifest.xml", "-I", args[1], "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", "src/main/res"));
        // Sorted sets keep one copy of each package and id name and a stable order between runs.
        Set<String> packages = new TreeSet<>();
        Set<String> ids = new TreeSet<>();
        for (String aar : main) {
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            Path res = resRoot.resolve(name);
            try (ZipFile zip = new ZipFile(aar)) {
                unpackClasses(zip, target.resolve("classes"));
                String rTxt = text(zip, "R.txt");
                // A missing R.txt reads as "": the classes stay unpacked, but package, ids and res
                // are skipped, and continue also skips the -S below.
                if (rTxt.isBlank()) continue;
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(text(zip, "AndroidManifest.xml"));
                if (pkg.find()) packages.add(pkg.group(1));
                for (String line : rTxt.split("\n")) {
                    String[] parts = line.split(" ");
                    // Only lines like "int id foo 0x7f0b0001" count, giving "foo"; "int[]
                    // styleable ..." fails the first check.
                    if (parts.length > 2 && parts[0].equals("int") && parts[1].equals("id")) ids.add(parts[2]);
                }
                copyRes(zip, res);
            }
            // copyRes writes nothing if every res entry is skipped, hence the check.
            if (Files.isDirectory(res)) command.addAll(List.of("-S", res.toString()));
        }
        for (String aar : test) {
            try (ZipFile zip = new ZipFile(aar)) {
                unpackClasses(zip, target.resolve("test-classes"));
            }
        }
        // Material's layouts use @id/x before any @+id/x declares it: declare every library id up front.
        StringBuilder idsXml = new StringBuilder("<resources>\n");
        for (String id : ids) idsXml.append("<item type=\"id\" name=\"").append(id).append("\"/>\n");
        Path idsFile = resRoot.resolve("ids/values/ids.xml");
        Files.createDirectories(idsFile.getParent());
        Files.writeString(idsFile, idsXml.append("</resources>\n"));
        // Packages join with ':', as in "a.b:c.d", and aapt writes an R class for each besides the
        // app's.
        command.addAll(List.of("-S", resRoot.resolve("ids").toString(), "--extra-packages", String.join(":", packages)));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // run throws on a non-zero exit, so a failed aapt stops the build before the hosts file
        // and key store.
        run(command);
        Files.writeString(target.resolve("hosts"), "127.0.0.1 updates.example localhost\n");
        Path keyStore = target.resolve("updates.p12");
        // Generated only when absent, so later builds keep the same key pair.
        if (!Files.exists(keyStore)) {
            // The SAN repeats the host name of the hosts entry, so certificate checks by name
            // match.
            run(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", keyStore.toString(), "-storepass", "changeit", "-storetype", "PKCS12",
                    "-alias", "updates", "-keyalg", "RSA", "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example", "-validity", "3650"));
        }
    }

    /**
     * Returns a mutable list, as removeAll in main needs; a blank file gives an empty one.
     */
    static List<String> aars(Path list) throws IOException {
        List<String> out = new ArrayList<>();
        // Entries split on the platform path separator, ':' on Unix and ';' on Windows.
        for (String path : Files.readString(list).trim().split(File.pathSeparator)) if (!path.isBlank()) out.add(path);
        return out;
    }

    static void run(List<String> command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + command.get(0));
    }

    static String text(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) return "";
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static void unpackClasses(ZipFile aar, Path into) throws IOException {
        for (ZipEntry entry : Collections.list(aar.entries())) {
            String name = entry.getName();
            if (!name.equals("classes.jar") && !(name.startsWith("libs/") && name.endsWith(".jar"))) continue;
            try (ZipInputStream jar = new ZipInputStream(aar.getInputStream(entry))) {
                for (ZipEntry item; (item = jar.getNextEntry()) != null; ) {
                    // Folders come from file parents, and jar manifests are kept out of the class
                    // tree.
                    if (item.isDirectory() || item.getName().startsWith("META-INF/MANIFEST")) continue;
                    Path out = into.resolve(item.getName());
                    Files.createDirectories(out.getParent());
                    Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Copies res/ of an AAR, rewriting what aapt v1 rejects in resources made for aapt2. */
    static void copyRes(ZipFile aar, Path into) throws IOException {
        // Macros from all XML files are gathered in the first pass and expanded in the second, so
        // a file may use one defined in a file read after it.
        Map<String, String> macros = new HashMap<>();
        Map<String, String> files = new TreeMap<>();
        for (ZipEntry entry : Collections.list(aar.entries())) {
            String name = entry.getName();
            if (!name.startsWith("res/") || entry.isDirectory()) continue;
            String folder = name.split("/")[1];
            Matcher api = Pattern.compile("-v(\\d+)").matcher(folder);
            // API 30 and up are dropped: "values-v31" is skipped, "layout-v21" kept.
            if (api.find() && Integer.parseInt(api.group(1)) >= 30) continue;
            Path out = into.resolve(name.substring(4));
            Files.createDirectories(out.getParent());
            if (!name.endsWith(".xml")) {
                try (InputStream in = aar.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
                continue;
            }
            String xml = text(aar, name);
            // Each macro is recorded with its trimmed value and removed from the text to be
            // written.
            Matcher macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*").matcher(xml);
            while (macro.find()) macros.put(macro.group(1), macro.group(2).trim());
            files.put(name.substring(4), macro.replaceAll(""));
        }
        for (Map.Entry<String, String> file : files.entrySet()) {
            // For example <dimen name="w">50%</dimen> becomes <item type="dimen" format="fraction"
            // name="w">50%</item>.
            String xml = file.getValue()
                    .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                    .replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>");
            Matcher use = Pattern.compile("@macro/([\\w.]+)").matcher(xml);
            // An unknown @macro/ reference stays as written; quoteReplacement keeps '$' and '\' in
            // a value literal.
            StringBuilder expanded = new StringBuilder();
            while (use.find()) use.appendReplacement(expanded, Matcher.quoteReplacement(macros.getOrDefault(use.group(1), use.group())));
            use.appendTail(expanded);
            Files.writeString(into.resolve(file.getKey()), expanded);
        }
    }
}
