import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper for a plain-Maven Android build (no Gradle, no Android SDK), run as a JDK
 * single-file program: java tools/AarTool.java <command> ...
 *
 *   classes   <aar-list-file> <out-dir>
 *       extract classes.jar and libs/*.jar of every AAR into out-dir (first one wins).
 *   sources   <src-dir> <excluded-list|none> <out-dir>
 *       copy src-dir into out-dir less what the list names: one path a line, relative to src-dir;
 *       a file, a folder (the files directly in it) or folder/** (all below it); # starts a comment.
 *   resources <aar-list-file> <manifest> <app-res-dir> <platform.apk|android.jar> <gen-dir>
 *             <work-dir> <test-config.properties> [aapt]
 *       extract res/ of every AAR (sanitised for aapt v1), run aapt package once over
 *       app res (first, wins) + all AAR res (--auto-add-overlay), write the app's R.java and
 *       <work-dir>/resources.ap_, then an R.java for every library package (its R.txt symbols,
 *       with the app's ids), and Robolectric's com/android/tools/test_config.properties.
 *
 * aar-list-file: output of maven-dependency-plugin build-classpath (includeTypes=aar),
 * i.e. paths separated by the platform path separator, in dependency order.
 */
public class AarTool {
    public static void main(String[] a) throws Exception {
        switch (a[0]) {
            case "classes" -> classes(aars(a[1]), Paths.get(a[2]));
            case "sources" -> sources(Paths.get(a[1]), a[2], Paths.get(a[3]));
            case "resources" -> resources(aars(a[1]), Paths.get(a[2]), Paths.get(a[3]), a[4], Paths.get(a[5]),
                    Paths.get(a[6]), Paths.get(a[7]), a.length > 8 ? a[8] : "aapt");
            default -> throw new IllegalArgumentException(a[0]);
        }
    }

    static List<Path> aars(String listFile) throws IOException {
        List<Path> out = new ArrayList<>();
        for (String s : Files.readString(Paths.get(listFile)).trim().split(Pattern.quote(File.pathSeparator)))
            if (s.endsWith(".aar")) out.add(Paths.get(s.trim()));
        return out;
    }

    static boolean skipClassEntry(String n) {
        return n.endsWith("/") || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)");
    }

    static void classes(List<Path> aars, Path out) throws IOException {
        Path stamp = out.resolve("META-INF/aar-classes.stamp");
        String key = String.join("\n", aars.stream().map(Path::toString).toList());
        if (Files.exists(stamp) && Files.readString(stamp).equals(key)) {
            System.out.println("[AarTool] AAR classes up to date in " + out);
            return;
        }
        deleteTree(out); // no stale classes after a version change
        int n = 0;
        for (Path aar : aars) {
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zf.entries())) {
                    String name = e.getName();
                    if (!(name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar"))) continue;
                    try (ZipInputStream in = new ZipInputStream(zf.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            if (skipClassEntry(c.getName())) continue;
                            Path dst = out.resolve(c.getName()).normalize();
                            if (!dst.startsWith(out) || Files.exists(dst)) continue;
                            Files.createDirectories(dst.getParent());
                            Files.copy(in, dst);
                            n++;
                        }
                    }
                }
            }
        }
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, key);
        System.out.println("[AarTool] " + aars.size() + " AARs -> " + n + " class-path entries in " + out);
    }

    static void sources(Path src, String listFile, Path out) throws IOException {
        Set<String> files = new HashSet<>(), dirs = new HashSet<>(), trees = new HashSet<>();
        Path list = Paths.get(listFile);
        if (!listFile.equals("none") && Files.exists(list)) {
            for (String line : Files.readAllLines(list)) {
                String l = line.replaceAll("#.*", "").trim().replaceAll("/+$", "");
                if (l.isEmpty()) continue;
                if (l.endsWith("/**")) trees.add(l.substring(0, l.length() - 3));
                else if (Files.isDirectory(src.resolve(l))) dirs.add(l);
                else files.add(l);
            }
        }
        deleteTree(out);
        int n = 0, left = 0;
        try (var w = Files.walk(src)) {
            for (Path f : w.filter(Files::isRegularFile).toList()) {
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                String dir = rel.contains("/") ? rel.substring(0, rel.lastIndexOf('/')) : "";
                boolean skip = files.contains(rel) || dirs.contains(dir);
                for (String t : trees) skip |= rel.startsWith(t + "/");
                if (skip) { left++; continue; }
                Path dst = out.resolve(rel);
                Files.createDirectories(dst.getParent());
                Files.copy(f, dst);
                n++;
            }
        }
        System.out.println("[AarTool] " + n + " source files in the build, " + left + " left out");
    }

    // ---- resources ----

    static final Pattern PKG = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    static void resources(List<Path> aars, Path manifest, Path appRes, String platform, Path gen, Path work,
                          Path testConfig, String aapt) throws Exception {
        Path resRoot = work.resolve("aar-res");
        deleteTree(resRoot);
        deleteTree(gen);
        Files.createDirectories(gen);
        String appPkg = match(PKG, Files.readString(manifest));
        Map<String, Set<String>> libSymbols = new LinkedHashMap<>(); // package -> "type name" from the AAR's R.txt
        List<String> resDirs = new ArrayList<>();
        int idx = 0;
        for (Path aar : aars) {
            String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = resRoot.resolve(String.format("%03d-%s", idx++, base)).resolve("res");
            boolean hasRes = false;
            String pkg = null;
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                ZipEntry me = zf.getEntry("AndroidManifest.xml");
                if (me != null) pkg = match(PKG, text(zf, me));
                // <macro name="m">value</macro> (values) is inlined wherever @macro/m is used
                Map<String, String> macros = new HashMap<>();
                for (ZipEntry e : Collections.list(zf.entries()))
                    if (e.getName().matches("res/values[^/]*/[^/]+\\.xml"))
                        for (Matcher mm = MACRO_DEF.matcher(text(zf, e)); mm.find(); )
                            macros.put(mm.group(1), mm.group(2).trim());
                for (ZipEntry e : Collections.list(zf.entries())) {
                    String name = e.getName();
                    if (!name.startsWith("res/") || name.endsWith("/")) continue;
                    // -I is Debian's framework-res.apk (API 29): leave out what only newer platforms define
                    Matcher vq = API_QUALIFIER.matcher(name);
                    if (vq.find() && Integer.parseInt(vq.group(1)) > 29) continue;
                    Path dst = dir.resolve(name.substring(4)).normalize();
                    if (!dst.startsWith(dir)) continue;
                    Files.createDirectories(dst.getParent());
                    if (name.endsWith(".xml")) {
                        String xml = inlineMacros(text(zf, e), macros);
                        xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "")
                                .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                        xml = name.matches("res/values[^/]*/[^/]+") ? sanitizeValues(xml)
                                // aapt v1 wants @+id for an id first declared later in the file
                                : xml.replace("\"@id/", "\"@+id/");
                        Files.writeString(dst, xml);
                    } else {
                        try (InputStream in = zf.getInputStream(e)) { Files.copy(in, dst); }
                    }
                    hasRes = true;
                }
            }
            if (hasRes) resDirs.add(dir.toString());
            if (pkg != null && !pkg.equals(appPkg)) {
                try (ZipFile zf = new ZipFile(aar.toFile())) {
                    ZipEntry rt = zf.getEntry("R.txt");
                    if (rt != null) libSymbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(symbols(text(zf, rt)));
                }
            }
        }
        Path apk = work.resolve("resources.ap_");
        Files.createDirectories(work);
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", platform,
                "-J", gen.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // the app's assets (src/main/assets beside res) go into the same package
        Path assets = appRes.resolveSibling("assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // App R.java from aapt, plus R.txt; library R classes are written below from it (same ids).
        // (aapt's own --extra-packages works too, but writes a full 2.5 MB R.java per library
        //  package: 170 MB of sources and +20 s of javac for this app.)
        cmd.add("--output-text-symbols"); cmd.add(work.toString());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[AarTool] aapt failed (" + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }
        String rtxt = Files.readString(work.resolve("R.txt"));
        for (String[] na : NEWER_PLATFORM_ATTRS)
            rtxt = addPlatformAttr(rtxt, gen.resolve(appPkg.replace('.', '/')).resolve("R.java"), na[0], na[1], na[2]);
        Files.writeString(work.resolve("R.txt"), rtxt);
        writeLibraryRs(rtxt, libSymbols, gen);
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPkg);
        Files.createDirectories(testConfig.getParent());
        try (Writer w = Files.newBufferedWriter(testConfig)) { props.store(w, "written by AarTool for Robolectric"); }
        System.out.println("[AarTool] aapt linked " + (resDirs.size() + 1) + " res dirs, R for " + appPkg
                + " + " + libSymbols.size() + " library packages -> " + apk);
    }

    // Styleable attrs that only platforms newer than the -I framework-res (API 29) define. Their uses
    // in the AARs' XML are dropped above, so aapt leaves them out of the styleables; library code
    // still reads their index (androidx.core's ColorStateListInflaterCompat reads
    // ColorStateListItem_android_lStar, e.g. for every material widget's colours), so each is put
    // back into the styleable with its platform id, which the API 35 runtime resolves.
    static final String[][] NEWER_PLATFORM_ATTRS = {{"ColorStateListItem", "lStar", "0x0101054a"}};

    /** Adds android:attr (platform id) to styleable s in the R.txt text and in the app's R.java. */
    static String addPlatformAttr(String rtxt, Path appR, String s, String attr, String id) throws IOException {
        Matcher am = Pattern.compile("(?m)^int\\[\\] styleable " + s + " \\{ ([^}]*) \\}$").matcher(rtxt);
        if (!am.find()) return rtxt;
        List<String> ids = new ArrayList<>(Arrays.asList(am.group(1).trim().split(",\\s*")));
        if (ids.contains(id)) return rtxt;
        int pos = 0;
        while (pos < ids.size() && Long.decode(ids.get(pos)) < Long.decode(id)) pos++;
        ids.add(pos, id);
        String field = s + "_android_" + attr;
        StringBuilder sb = new StringBuilder();
        Matcher im = Pattern.compile("(?m)^int styleable (" + s + "_\\w+) (\\d+)$").matcher(rtxt);
        Map<String, Integer> moved = new LinkedHashMap<>();
        while (im.find()) {
            int i = Integer.parseInt(im.group(2));
            if (i >= pos) moved.put(im.group(1), i + 1);
            im.appendReplacement(sb, "int styleable " + im.group(1) + " " + (i >= pos ? i + 1 : i));
        }
        im.appendTail(sb);
        String arr = String.join(", ", ids);
        rtxt = sb.toString().replace(am.group(), "int[] styleable " + s + " { " + arr + " }")
                + "int styleable " + field + " " + pos + "\n";
        if (Files.exists(appR)) {
            String java = Files.readString(appR);
            java = java.replaceFirst("(public static final int\\[\\] " + s + " = \\{)[^}]*(\\};)",
                    "$1\n            " + arr + "\n        $2\n        public static final int " + field + " = " + pos + ";");
            for (Map.Entry<String, Integer> e : moved.entrySet())
                java = java.replaceFirst("public static final int " + e.getKey() + " = \\d+;",
                        "public static final int " + e.getKey() + " = " + e.getValue() + ";");
            Files.writeString(appR, java);
        }
        return rtxt;
    }

    static final Pattern API_QUALIFIER = Pattern.compile("^res/[^/]*-v(\\d+)/");
    static final Pattern MACRO = Pattern.compile("(?s)<macro\\b[^>]*?(/>|>.*?</macro>)");
    static final Pattern ID_TAG = Pattern.compile("<id(\\s+name=\"[^\"]+\")\\s*/>");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("(?s)(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)");
    static final Pattern ATTR_REF = Pattern.compile("(?s)\\s*<attr\\b([^>]*?)/>");
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");

    /** The smallest rewrites that let aapt v1 accept values*.xml of current AARs. */
    static String sanitizeValues(String s) {
        // 1. <macro> (AGP 7+, e.g. material 1.12.0) is unknown to aapt v1: drop it.
        s = MACRO.matcher(s).replaceAll("");
        // 2. <id name="x"/> (written by AGP 8 for androidx lifecycle/activity/savedstate) -> <item type="id" .../>.
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\"$1/>");
        // 3. <dimen>30%</dimen> (material 1.12.0 m3_fab_corner_size): aapt v1 wants an explicit fraction item.
        s = FRACTION_DIMEN.matcher(s).replaceAll("<item$1 type=\"dimen\" format=\"fraction\">$2</item>");
        // 4. inside <declare-styleable>: an android: attr given a format (constraintlayout 2.1.4
        //    'Transform') is a redefinition for aapt v1 -> keep the bare reference; drop repeated attrs.
        Matcher m = STYLEABLE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher am = ATTR_REF.matcher(m.group(2));
            StringBuilder body = new StringBuilder();
            while (am.find()) {
                String name = match(NAME, am.group(1));
                String rep;
                if (name == null) rep = am.group();
                else if (!seen.add(name)) rep = "";
                else if (name.startsWith("android:")) rep = "\n        <attr name=\"" + name + "\"/>";
                else rep = am.group();
                am.appendReplacement(body, Matcher.quoteReplacement(rep));
            }
            am.appendTail(body);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static final Pattern RTXT = Pattern.compile("(?m)^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");

    /** "type name" keys of an R.txt. */
    static List<String> symbols(String rtxt) {
        List<String> out = new ArrayList<>();
        for (Matcher m = RTXT.matcher(rtxt); m.find(); ) out.add(m.group(2) + " " + m.group(3));
        return out;
    }

    /** R.java for every library package, holding the library's own symbols with the app's final ids. */
    static void writeLibraryRs(String appRtxt, Map<String, Set<String>> libSymbols, Path gen) throws IOException {
        Map<String, String[]> app = new HashMap<>(); // "type name" -> {javaType, value}
        for (Matcher m = RTXT.matcher(appRtxt); m.find(); )
            app.put(m.group(2) + " " + m.group(3), new String[]{m.group(1), m.group(4).trim()});
        for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) {
            Map<String, StringBuilder> byType = new TreeMap<>();
            for (String key : e.getValue()) {
                String[] v = app.get(key);
                if (v == null) continue; // resource not in the final table (should not happen)
                String[] tn = key.split(" ");
                byType.computeIfAbsent(tn[0], k -> new StringBuilder())
                        .append("        public static ").append(v[0]).append(' ').append(tn[1]).append(" = ")
                        .append(v[0].equals("int[]") ? "new int[] " + v[1] : v[1]).append(";\n");
            }
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n    private R() {}\n");
            byType.forEach((type, fields) -> src.append("    public static final class ").append(type)
                    .append(" {\n        private ").append(type).append("() {}\n").append(fields).append("    }\n"));
            src.append("}\n");
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src);
        }
    }

    static final Pattern MACRO_DEF = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>");
    static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

    static String inlineMacros(String s, Map<String, String> macros) {
        for (int depth = 0; depth < 10 && s.contains("@macro/"); depth++) {
            Matcher m = MACRO_USE.matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String v = macros.get(m.group(1));
                if (v == null) throw new IllegalStateException("undefined @macro/" + m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
            }
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    static String text(ZipFile zf, ZipEntry e) throws IOException {
        try (InputStream in = zf.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static String match(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var w = Files.walk(p)) {
            for (Path x : w.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }
}
