// Build step (run by Maven's exec plugin as a single-file Java program): unpacks the AARs that
// Maven copied, puts their classes on the class path, copies their res/ with the patches that
// Debian's aapt v1 needs, and runs aapt to make R.java and the resource package Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    /**
     * The arguments are positional: a[0] the folder of .aar files, a[1] where patched res copies
     * go, a[2] the merged class folder, a[3] the R.java output, a[4] the resource package, a[5]
     * the manifest, a[6] the app's res, a[7] the -I package, a[8] the aapt binary, a[9] the assets
     * folder and a[10] colon-separated extra packages.
     */
    public static void main(String[] a) throws Exception {
        Path aars = Paths.get(a[0]), aarRes = Paths.get(a[1]), classes = Paths.get(a[2]), gen = Paths.get(a[3]);
        String apk = a[4], manifest = a[5], appRes = a[6], framework = a[7], aapt = a[8], assets = a[9], extra = a[10];
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>(List.of(extra.split(":")));
        Files.createDirectories(classes);
        List<Path> list;
        // The AARs are sorted so they run in a fixed order: a later AAR's classes overwrite an
        // earlier one's file of the same name, and the -S folders follow the same order.
        try (Stream<Path> s = Files.list(aars)) { list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : list) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aars.resolve(name);
            unzip(aar, dir);
            Path cj = dir.resolve("classes.jar");
            if (Files.exists(cj)) unzipClasses(cj, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
                for (Path j : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzipClasses(j, classes);
            }
            Path rtxt = dir.resolve("R.txt");
            // Only an AAR with a non-empty R.txt adds its manifest package to --extra-packages, so
            // aapt also writes an R class there; a package already listed is skipped. For example,
            // extra "a.b" plus an AAR's "c.d" gives "a.b:c.d".
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
            Path res = dir.resolve("res");
            // A res tree that holds only empty folders gets no -S.
            if (Files.isDirectory(res) && hasFiles(res)) {
                Path out = aarRes.resolve(name);
                copyPatched(res, out);
                resDirs.add(out.toString());
            }
        }
        Files.createDirectories(gen);
        // The app's res comes first; aapt lets the leftmost -S folder win, so the app overrides
        // the AARs. --auto-add-overlay lets the later folders add resources that the app lacks.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "-M", manifest,
                "-I", framework, "-J", gen.toString(), "-F", apk, "-S", appRes));
        if (Files.isDirectory(Paths.get(assets))) { cmd.add("-A"); cmd.add(assets); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this console through inheritIO, and a nonzero exit stops the build
        // step with an exception.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static boolean hasFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path t = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as ../x, is
                // skipped.
                if (!t.startsWith(to)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Manifests and signature files are left out, so no single jar's META-INF lands in
                // the shared class folder.
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                Path t = to.resolve(n).normalize();
                if (!t.startsWith(to)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Matches folder names that end in an API qualifier; for example, values-v31 gives group 31.
     */
    static final Pattern NEW_API = Pattern.compile(".*-v(\\d+)$");

    static void copyPatched(Path res, Path out) throws IOException {
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        // Macros are gathered from every XML file first, so a reference resolves even when its
        // macro is defined in another file.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) if (f.toString().endsWith(".xml")) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = NEW_API.matcher(folder);
            // Folders for API 30 and up are dropped, such as values-v30 and layout-v31, while
            // values-v21 is kept.
            if (v.matches() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path t = out.resolve(res.relativize(f));
            Files.createDirectories(t.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f);
            // The rewrites below turn newer syntax into what aapt v1 reads. Here <id name="x"/>
            // becomes <item type="id" name="x"/>, and the next two drop format from redeclared
            // android: attrs in either attribute order.
            x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            x = x.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            x = x.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", "<attr name=\"$1\"");
            x = x.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            // In layouts, @id/ becomes @+id/, so an id used only there is declared where it is
            // used.
            if (folder.startsWith("layout")) x = x.replace("=\"@id/", "=\"@+id/");
            // Macro definitions are removed, then each @macro/name is replaced by its value,
            // either as element text (followed by <) or as a whole attribute value. For example,
            // with <macro name="m">12dp</macro>, "@macro/m" becomes "12dp".
            x = x.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
            for (Map.Entry<String, String> e : macros.entrySet()) x = x.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            // A percent dimen such as <dimen name="x">50%</dimen> becomes a dimen item with format
            // fraction.
            x = x.replaceAll("<dimen name=\"([^\"]+)\">(-?[\\d.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            Files.writeString(t, x);
        }
    }
}
