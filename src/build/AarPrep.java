import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin (`java src/build/AarPrep.java key=value...`, JDK single-file launch,
 * so it needs nothing but the JDK) in generate-sources. It replaces what the Android Gradle plugin does for
 * a JVM unit-test build:
 *  1. puts the classes of every AAR (classes.jar and libs/*.jar) into target/classes (main AARs) or
 *     target/test-classes (test-only AARs), so that kotlinc, kapt, javac and surefire see them;
 *  2. extracts each main AAR's res/ and assets/;
 *  3. runs aapt over app res + AAR res (app first, --auto-add-overlay) against framework-res.apk, writing
 *     the resource APK and R.java for the app package and, through --extra-packages, for every AAR whose
 *     R.txt is not empty (those are the libraries whose code uses their own R class);
 *  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode);
 *  5. stages the main sources: src/main/java minus the files listed in src/build/excluded.txt (those that do
 *     not compile yet; the list only shrinks) into target/staged-src, the main source root.
 * It skips work whose outputs are newer than its inputs.
 */
public class AarPrep {
    static Map<String, String> a = new HashMap<>();
    static Set<String> keep = new HashSet<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        Path mainAars = Path.of(a.get("mainAars")), testAars = Path.of(a.get("testAars"));   // lists of paths
        Path classes = Path.of(a.get("classes")), testClasses = Path.of(a.get("testClasses"));
        Path work = Path.of(a.get("work"));
        Path apk = Path.of(a.get("apk")), gen = Path.of(a.get("rDir"));
        Path srcManifest = Path.of(a.get("manifest")), appRes = Path.of(a.get("res")), appAssets = Path.of(a.get("assets"));
        // the manifest as aapt v1 and Robolectric read it: attributes newer than framework-res.apk dropped
        Path manifest = apk.resolveSibling("AndroidManifest.xml");
        Files.createDirectories(manifest.getParent());
        Files.writeString(manifest, sanitize(Files.readString(srcManifest)));

        // 1. + 2.
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        boolean changed = false;
        for (Path aar : list(mainAars)) changed |= unpack(aar, work, classes, work.resolve(name(aar)), assets, resDirs, packages);
        // kapt must see the AAR classes, so they are in target/classes (see pom.xml); whatever else is there is
        // output of an earlier compile, which would mislead kapt (e.g. Hilt skips a root it sees processed): delete it.
        deleteAllBut(classes);
        for (Path aar : list(testAars)) changed |= unpack(aar, work, testClasses, null, null, null, null);
        deleteAllBut(testClasses);   // likewise stale test classes (a deleted test would still run)
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);

        // 3. aapt
        String appPackage = a.get("package");
        packages.remove(appPackage);
        long newestInput = Math.max(newest(appRes), Math.max(newest(srcManifest), Path.of(a.get("pom")).toFile().lastModified()));
        if (changed || !Files.exists(apk) || apk.toFile().lastModified() < newestInput) {
            deleteTree(gen);
            Files.createDirectories(gen);
            List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                    "--auto-add-overlay",
                    "-M", manifest.toString(), "-I", a.get("framework"), "-F", apk.toString(), "-J", gen.toString(),
                    "-A", assets.toString(), "-S", appRes.toString()));
            for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
            if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
            System.out.println("[AarPrep] aapt over app res + " + resDirs.size() + " AAR res dirs, R for "
                    + (packages.size() + 1) + " packages");
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) throw new RuntimeException("aapt failed: " + String.join(" ", cmd));
        } else {
            System.out.println("[AarPrep] resources up to date");
        }
        // A checked-in app R.java (fixed ids, pinned in res/values/public.xml) wins over the generated one,
        // once it is checked that aapt gave every id it names.
        Path checkedIn = Path.of(a.get("srcJava"), appPackage.replace('.', '/'), "R.java");
        Path generated = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        if (Files.exists(checkedIn) && Files.exists(generated)) {
            Map<String, Long> want = rIds(checkedIn), got = rIds(generated);
            for (var e : want.entrySet())
                if (!e.getValue().equals(got.get(e.getKey())))
                    throw new RuntimeException("R." + e.getKey() + " is 0x" + Long.toHexString(e.getValue())
                            + " in " + checkedIn + " but aapt gave " + (got.containsKey(e.getKey())
                            ? "0x" + Long.toHexString(got.get(e.getKey())) : "nothing") + ": pin it in res/values/public.xml");
            Files.delete(generated);
        }

        // 5. the main sources that compile
        Path src = Path.of(a.get("srcJava")), stage = Path.of(a.get("stage"));
        Set<String> excluded = new HashSet<>();
        Path excludes = Path.of(a.get("excludes"));
        if (Files.exists(excludes)) for (String l : Files.readAllLines(excludes))
            if (!l.isBlank() && !l.startsWith("#")) excluded.add(l.trim());
        deleteTree(stage);
        try (var s = Files.walk(src)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                String rel = src.relativize(f).toString().replace('\\', '/');
                if (Files.isRegularFile(f) && !excluded.contains(rel)) {
                    Path t = stage.resolve(rel);
                    Files.createDirectories(t.getParent());
                    Files.copy(f, t);
                }
            }
        }

        // 4. Robolectric's config (read from the test class path)
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /** "type.name" -> id of the int fields (not styleable) of an R.java */
    static Map<String, Long> rIds(Path rJava) throws IOException {
        Map<String, Long> ids = new HashMap<>();
        String type = null;
        Pattern cls = Pattern.compile("class (\\w+)"), fld = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = fld.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            else if (f.find() && type != null && !type.equals("styleable"))
                ids.put(type + "." + f.group(1), Long.decode(f.group(2)));
        }
        return ids;
    }

    static void deleteAllBut(Path dir) throws IOException {
        if (Files.isDirectory(dir)) try (var s = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) s::iterator)
                if (Files.isRegularFile(f) && !keep.contains(dir.relativize(f).toString().replace('\\', '/')))
                    Files.delete(f);
        }
        keep.clear();
    }

    /** the AAR paths that maven-dependency-plugin:build-classpath wrote (in the local repository) */
    static List<Path> list(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split(File.pathSeparator)).map(Path::of).sorted().toList();
    }

    /** group.artifact-version, from the repository layout .../group/path/artifact/version/artifact-version.aar */
    static String name(Path aar) {
        String n = aar.getFileName().toString();
        Path artifactDir = aar.getParent().getParent(), groupDir = artifactDir.getParent();
        String g = groupDir.getFileName().toString();   // last group segment is enough to tell them apart
        return g + "." + n.substring(0, n.length() - 4);
    }

    /** returns true if it had to unpack (the AAR is newer than its marker) */
    static boolean unpack(Path aar, Path work, Path classesOut, Path resOut, Path assetsOut, List<String> resDirs,
                          List<String> packages) throws Exception {
        Path marker = work.resolve("markers/" + name(aar));
        boolean fresh = Files.exists(marker) && marker.toFile().lastModified() >= aar.toFile().lastModified();
        List<String> extracted = new ArrayList<>();
        try (ZipFile z = new ZipFile(aar.toFile())) {
            if (resOut != null) {
                ZipEntry rtxt = z.getEntry("R.txt");
                boolean hasR = rtxt != null && rtxt.getSize() > 0;
                ZipEntry manEntry = z.getEntry("AndroidManifest.xml");
                if (hasR && manEntry != null) {
                    String man = new String(z.getInputStream(manEntry).readAllBytes());
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(man);
                    if (m.find()) packages.add(m.group(1));
                }
                boolean hasRes = z.stream().anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
                if (hasRes) resDirs.add(resOut.resolve("res").toString());
            }
            if (fresh) {
                List<String> done = Files.readAllLines(marker);   // still there (target/classes not wiped)?
                if (done.isEmpty() || Files.exists(classesOut.resolve(done.get(done.size() - 1)))) {
                    keep.addAll(done);
                    return false;
                }
            }
            for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
                        for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
                            if (je.isDirectory() || je.getName().equals("META-INF/MANIFEST.MF")) continue;
                            write(classesOut.resolve(je.getName()), jar);
                            extracted.add(je.getName());
                        }
                    }
                } else if (resOut != null && n.startsWith("res/")) {
                    try (InputStream in = z.getInputStream(e)) {
                        if (n.endsWith(".xml")) {
                            String xml = sanitize(new String(in.readAllBytes(), "UTF-8"));
                            write(resOut.resolve(n), new ByteArrayInputStream(xml.getBytes("UTF-8")));
                        } else write(resOut.resolve(n), in);
                    }
                } else if (assetsOut != null && n.startsWith("assets/")) {
                    try (InputStream in = z.getInputStream(e)) { write(assetsOut.resolve(n.substring(7)), in); }
                }
            }
        }
        Files.createDirectories(marker.getParent());
        Files.write(marker, extracted);
        keep.addAll(extracted);
        return true;
    }

    static Set<String> frameworkAttrs;

    /** Makes AAR resources digestible for aapt v1 linking against an older framework-res.apk. */
    static String sanitize(String xml) throws IOException, InterruptedException {
        // aapt v1 does not know aapt2's shorthand <id name="x"/>
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item name=\"$1\" type=\"id\"/>");
        if (!xml.contains("android:")) return xml;
        if (frameworkAttrs == null) {   // the android:attr names that framework-res.apk defines
            frameworkAttrs = new HashSet<>();
            Process p = new ProcessBuilder(a.getOrDefault("aapt", "aapt"), "dump", "resources", a.get("framework"))
                    .redirectErrorStream(true).start();
            Matcher m = Pattern.compile(" android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
            while (m.find()) frameworkAttrs.add(m.group(1));
            p.waitFor();
        }
        // attributes newer than that framework (e.g. android:lStar, API 31):
        Matcher m = Pattern.compile("(?<![@?/\\w])android:([a-z]\\w*)").matcher(xml);
        Set<String> unknown = new TreeSet<>();
        while (m.find()) if (!frameworkAttrs.contains(m.group(1))) unknown.add(m.group(1));
        for (String u : unknown) {
            // in a declare-styleable: a local attr named android_X keeps the R field Styleable_android_X
            xml = xml.replaceAll("<attr name=\"android:" + u + "\"\\s*/>",
                    "<attr name=\"android_" + u + "\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>");
            // in a style: drop the item; in a layout/drawable/color XML: drop the attribute
            xml = xml.replaceAll("<item name=\"android:" + u + "\">[^<]*</item>", "");
            xml = xml.replaceAll("\\sandroid:" + u + "=\"[^\"]*\"", "");
        }
        return xml;
    }

    static void write(Path to, InputStream in) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (var s = Files.walk(p)) { return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s::iterator)
                if (Files.isRegularFile(f)) { Path t = to.resolve(from.relativize(f).toString());
                    Files.createDirectories(t.getParent()); Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete()); }
    }
}
