// Android resource + AAR step for a Maven build without Gradle or the Android SDK.
// Run by exec-maven-plugin as a single-file Java program: java tools/AndroidRes.java key=value ...
//  1. unzips each AAR named in the AAR lists (written by maven-dependency-plugin:build-classpath) and copies
//     the content of classes.jar + libs/*.jar into target/classes (test-scope AARs: target/test-classes);
//  2. rewrites what aapt1 rejects in aapt2-era AAR res/ (<id/> tags, format= on android: attrs in styleables,
//     android: attrs newer than API 29, -v30+ folders, @id/ forward references);
//  3. pins the ids of the hand-written app R.java with a generated values/public.xml (+ ids.xml);
//  4. runs Debian's aapt (aapt1) against Debian's framework-res.apk (API 29) -> resources.ap_ + R.txt;
//     aapt1 insists on attr = type 0x01, so when R.java has attr at 0x7fNN the two type ids are swapped
//     in aapt's input (public.xml) and back in its output (resources.arsc, every binary XML, R.txt);
//  5. checks every value of the hand-written R.java against the final R.txt (fails on a mismatch);
//  6. writes R.java for every library package (the names in that AAR's R.txt, values from the table), and the
//     app's R (every name, final fields) from the final table.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Prepares Android resources for a build by unpacking library archives, patching their res/ XML so
 * the older aapt accepts it, compiling everything twice with aapt and emitting R sources. main
 * drives the steps in a fixed order, and the static state it shares must be filled before the
 * helpers that read it run: opt first, then fwPublic and noRes before unpack calls sanitize, and
 * swapA before public.xml is written or remap and rewriteApk run. The first aapt pass only maps R
 * field names to real resource names. The second pass compiles against a public.xml of ids pinned
 * from the hand-written R.java and yields the final table. When attrs sit away from type 0x01,
 * remap swaps two type bytes in every app id, and rewriteApk applies the same swap to the binary
 * table and XML inside the package.
 */
public class AndroidRes {
    /**
     * Options parsed from key=value arguments; a repeated key keeps its last value, and req and
     * getOrDefault read this map throughout main.
     */
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Splits at the first '=', so a value may itself contain '='; an argument without '='
        // makes indexOf return -1 and substring throw.
        for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
        long t0 = System.currentTimeMillis();
        Path out = Paths.get(req("out"));
        Path manifest = Paths.get(req("manifest"));
        Path appRes = Paths.get(req("res"));
        // When assets is absent the empty path is kept, and the isEmpty check before -A skips it.
        Path assets = Paths.get(opt.getOrDefault("assets", ""));
        Path appR = Paths.get(req("appR"));
        Path genDir = Paths.get(req("gen"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        String framework = opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");
        // Checked up front because every aapt call below reads this file, either as -I or as dump
        // input.
        if (!Files.isRegularFile(Paths.get(framework)))
            die("missing " + framework + ": run  apt-get install -y aapt android-framework-res");
        // The app package decides which AAR packages are left out of step 6 and where the app's
        // own R is written.
        String appPkg = manifestPackage(Files.readString(manifest));
        // Must be set before unpack, which consults it for each AAR; an unset option splits ""
        // into one empty string, which unpack's filter ignores.
        noRes = Arrays.asList(opt.getOrDefault("noRes", "").split(","));

        // Both output folders are wiped each run, so no aapt output or R source from an earlier
        // run survives.
        deleteTree(out); deleteTree(genDir);
        Files.createDirectories(out); Files.createDirectories(genDir);

        // public names of Debian's framework-res (API 29): AAR references to newer android: attrs are rewritten
        for (String line : run(List.of(aapt, "dump", "resources", framework), null).split("\n")) {
            // FW_SPEC keeps only public entries of package 0x01, as "type/name" such as
            // "attr/textColor"; sanitize checks AAR android: names against this set, so it has to
            // be filled before unpack.
            Matcher m = FW_SPEC.matcher(line);
            if (m.find()) fwPublic.add(m.group(1));
        }
        // 1+2: AARs
        List<Aar> aars = new ArrayList<>();
        // Test AARs continue the folder numbering at aars.size(), so with three main AARs the
        // first test AAR unpacks into a folder starting 003- and none collide.
        aars.addAll(unpack(readList(opt.get("aars")), out.resolve("aars"), Paths.get(req("classes")), false, 0));
        if (opt.containsKey("testAars"))
            aars.addAll(unpack(readList(opt.get("testAars")), out.resolve("aars"), Paths.get(req("testClasses")), true, aars.size()));

        // 3: pass 1 (no pins) to learn the real resource names (R.java turns '.' into '_')
        List<String> base = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework));
        if (opt.containsKey("minSdk")) { base.add("--min-sdk-version"); base.add(opt.get("minSdk")); }
        List<String> resDirs = new ArrayList<>();
        resDirs.add(appRes.toString());
        // Test-scope AARs contribute classes only; an AAR whose res was excluded or empty has res
        // null and adds nothing here.
        for (Aar a : aars) if (!a.test && a.res != null) resDirs.add(a.res.toString());
        // aapt2-era XML may use @id/x before any @+id/x (a forward reference aapt1 rejects): declare all such ids
        Path pubDir = out.resolve("public-res/values");
        Files.createDirectories(pubDir);
        // Sorted and deduplicated; the same set is extended with pinned ids and written again to
        // the same ids.xml before pass 2.
        Set<String> ids = new TreeSet<>();
        for (String d : resDirs) ids.addAll(referencedIds(Paths.get(d)));
        // Written before pass 1 so forward @id references already resolve in the first compile.
        writeIds(pubDir, ids);
        StringBuilder ca = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each newer android attr that sanitize renamed to android_X in a styleable is declared as
        // an app attr accepting any format, giving the renamed slot a definition; compatAttrs is
        // filled only during unpack, so this must follow it.
        for (String a : compatAttrs)
            ca.append("  <attr name=\"android_").append(a).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
        Files.writeString(pubDir.resolve("compat-attrs.xml"), ca.append("</resources>\n").toString());
        System.out.printf("[android-res] aapt1 fixes in AAR res: %d dirs for API 30+ dropped, android:%s in styleables renamed android_*, %d style items and %d XML attributes naming newer android: attrs dropped%n",
                stat[0], compatAttrs, stat[2], stat[3]);
        // Pass 1 runs with no public.xml yet, so aapt assigns ids freely; its package is only
        // dumped for names.
        Path pass1 = out.resolve("pass1.ap_");
        List<String> c1 = new ArrayList<>(base);
        c1.add("-S"); c1.add(out.resolve("public-res").toString());
        for (String s : resDirs) { c1.add("-S"); c1.add(s); }
        c1.add("-F"); c1.add(pass1.toString());
        run(c1, null);
        Map<String, String> realName = new HashMap<>(); // "type/field_name" -> "type/real.name"
        // Captures type and full name from a dump line such as "spec resource 0x7f0b0001
        // com.app:style/Theme.App:"; the key below replaces '.' by '_', giving "style/Theme_App"
        // -> "Theme.App", matching how R.java spells the field.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ [^:]+:([^/]+)/(\\S+?):");
        for (String line : run(List.of(aapt, "dump", "resources", pass1.toString()), null).split("\n")) {
            Matcher m = spec.matcher(line);
            if (m.find()) realName.put(m.group(1) + "/" + m.group(2).replace('.', '_'), m.group(2));
        }

        // pins from the hand-written R.java
        RFile hand = RFile.parseJava(Files.readString(appR));
        Map<String, Integer> pins = new LinkedHashMap<>();          // "type/realName" -> id
        for (var e : hand.ints.entrySet()) {
            String[] tn = e.getKey().split("/", 2);
            // Styleable ints are positions in an array, not resource ids, so they are never
            // pinned.
            if (tn[0].equals("styleable")) continue;
            String real = realName.get(e.getKey());
            if (real == null && tn[0].equals("id")) real = tn[1];   // an id needs no content: declare it (ids.xml below)
            if (real == null) continue;                            // reported below as "no resource"
            pins.put(tn[0] + "/" + real, e.getValue());
        }
        // attrs named only by a styleable (e.g. library attrs the app's styleables use)
        for (var s : hand.arrays.entrySet()) {
            // For each styleable array Foo, each field Foo_bar gives an index into it; e.g. Foo =
            // {0x7f010003} with Foo_bar = 0 pins attr/bar at 0x7f010003. The nested loop scans all
            // ints once per array.
            for (var e : hand.ints.entrySet()) {
                if (!e.getKey().startsWith("styleable/" + s.getKey() + "_")) continue;
                String attr = e.getKey().substring(("styleable/" + s.getKey() + "_").length());
                int idx = e.getValue();
                // Indexes outside the array are skipped rather than failing.
                if (idx < 0 || idx >= s.getValue().length) continue;
                int id = s.getValue()[idx];
                if ((id >>> 24) != 0x7f) continue; // android:xxx attrs keep the framework's id
                String real = realName.get("attr/" + attr);
                if (real == null) continue;
                // putIfAbsent lets a direct attr field's pin win over one derived from a
                // styleable.
                pins.putIfAbsent("attr/" + real, id);
            }
        }
        // aapt1 aborts ("First type is not attr!") unless type 0x01 is attr. If R.java puts attr at type A != 1,
        // pin attr at 0x01 and R.java's type-0x01 resources at A, then swap the two type ids in aapt's output.
        boolean attrPinned = pins.keySet().stream().anyMatch(k -> k.startsWith("attr/"));
        // Collects the type byte of every non-styleable field, e.g. 0x7f020005 gives 2.
        Set<Integer> usedTypes = hand.ints.entrySet().stream().filter(x -> !x.getKey().startsWith("styleable/"))
                .map(x -> (x.getValue() >>> 16) & 0xff).collect(Collectors.toSet());
        // Without any attr pin, aapt1 puts attr at 0x01 while R.java expects another type there;
        // pinning one attr at a different type makes the swap below move that type back to 0x01.
        if (!attrPinned && usedTypes.contains(1)) {  // no attr of R.java is in res, yet type 0x01 is taken: pin one attr
            // Type byte of the first attr field in R.java source order, since hand.ints keeps
            // insertion order; -1 when there is none.
            int type = hand.ints.entrySet().stream().filter(x -> x.getKey().startsWith("attr/"))
                    .map(x -> (x.getValue() >>> 16) & 0xff).findFirst().orElse(-1);
            int index = 0;
            // With no attr in R.java, the first free type from 2 up is used, e.g. used types {1,
            // 2, 3} give 4.
            if (type < 0) { type = 2; while (usedTypes.contains(type)) type++; }   // R.java has no attr at all
            else index = hand.ints.entrySet().stream().filter(x -> x.getKey().startsWith("attr/"))
                    .mapToInt(x -> (x.getValue() & 0xffff) + 1).max().orElse(0);
            // The alphabetically first attr name from pass 1; orElseThrow fails when the resources
            // define no attr at all.
            String anyAttr = realName.entrySet().stream().filter(x -> x.getKey().startsWith("attr/"))
                    .map(Map.Entry::getValue).sorted().findFirst().orElseThrow();
            pins.put("attr/" + anyAttr, 0x7f000000 | type << 16 | index);
        }
        int attrType = 1;
        // Takes the type of the first attr pin in insertion order; with no attr pin it stays 1,
        // swapA becomes 1 and no swap happens.
        for (var e : pins.entrySet()) if (e.getKey().startsWith("attr/")) { attrType = (e.getValue() >>> 16) & 0xff; break; }
        // Must be set before the remap calls that write public.xml just below.
        swapA = attrType;
        StringBuilder px = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (var e : pins.entrySet()) {
            String[] tn = e.getKey().split("/", 2);
            // remap converts R.java numbering to aapt's: with swapA = 3, attr pin 0x7f030002 is
            // written as 0x7f010002 and a type-1 pin 0x7f010004 as 0x7f030004.
            px.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], tn[1], remap(e.getValue())));
        }
        px.append("</resources>\n");
        Files.writeString(pubDir.resolve("public.xml"), px.toString());
        // ids that only layouts create (@+id/...) are made after aapt1 checks public.xml: declare them up front
        for (String k : pins.keySet()) if (k.startsWith("id/")) ids.add(k.substring(3));
        writeIds(pubDir, ids);

        // 4: real pass
        Path apk = out.resolve("resources.ap_");
        Path rjava = out.resolve("aapt-r-java"); // aapt's own R.java: NOT compiled (the app keeps its hand-written one)
        Files.createDirectories(rjava);
        List<String> c2 = new ArrayList<>(base);
        c2.add("-S"); c2.add(out.resolve("public-res").toString());
        for (String s : resDirs) { c2.add("-S"); c2.add(s); }
        // -A is added only when a real directory was given.
        if (!assets.toString().isEmpty() && Files.isDirectory(assets)) { c2.add("-A"); c2.add(assets.toString()); }
        // --output-text-symbols makes aapt write R.txt into out, which the next line renames.
        c2.addAll(List.of("-F", apk.toString(), "-J", rjava.toString(), "--output-text-symbols", out.toString()));
        run(c2, null);
        // Keeps aapt's own symbols in R-aapt.txt, beside the remapped R.txt written below.
        Files.move(out.resolve("R.txt"), out.resolve("R-aapt.txt"), StandardCopyOption.REPLACE_EXISTING);
        RFile table = RFile.parseTxt(Files.readAllLines(out.resolve("R-aapt.txt")));
        // Back to R.java numbering: the package bytes are patched, then every id in the table is
        // remapped, while styleable ints stay as they are because they are indexes.
        if (swapA != 1) {
            rewriteApk(apk);
            RFile t2 = new RFile();
            for (var e : table.ints.entrySet()) t2.ints.put(e.getKey(), e.getKey().startsWith("styleable/") ? e.getValue() : remap(e.getValue()));
            for (var e : table.arrays.entrySet()) t2.arrays.put(e.getKey(), Arrays.stream(e.getValue()).map(AndroidRes::remap).toArray());
            table = t2;
        }
        table.writeTxt(out.resolve("R.txt"));
        // Two names sharing one id after remapping are fatal; styleable indexes are skipped since
        // many repeat small numbers.
        Map<Integer, String> seen = new HashMap<>();
        for (var e : table.ints.entrySet()) {
            if (e.getKey().startsWith("styleable/")) continue;
            String prev = seen.put(e.getValue(), e.getKey());
            if (prev != null) die(String.format("id clash 0x%08x: %s and %s", e.getValue(), prev, e.getKey()));
        }

        // 5: check the hand-written R.java
        List<String> bad = new ArrayList<>();
        // A field absent from the table is not counted as a mismatch here; it is collected in
        // notInTable below.
        for (var e : hand.ints.entrySet()) {
            Integer v = table.ints.get(e.getKey());
            if (v != null && !v.equals(e.getValue()))
                bad.add(String.format("%s: R.java 0x%08x, table 0x%08x", e.getKey(), e.getValue(), v));
        }
        for (var e : hand.arrays.entrySet()) {
            int[] v = table.arrays.get(e.getKey());
            // Arrays must match element by element in order, so the same attrs in another order
            // still count as a mismatch.
            if (v != null && !Arrays.equals(v, e.getValue()))
                bad.add("styleable/" + e.getKey() + ": R.java " + Arrays.toString(e.getValue()) + ", table " + Arrays.toString(v));
        }
        List<String> notInTable = new ArrayList<>();
        for (String k : hand.ints.keySet()) if (!table.ints.containsKey(k)) notInTable.add(k);
        for (String k : hand.arrays.keySet()) if (!table.arrays.containsKey(k)) notInTable.add("styleable/" + k + "[]");
        // Written each run, empty when every field was found, so it never carries an older list.
        Files.write(out.resolve("unpinned.txt"), notInTable);
        if (!notInTable.isEmpty()) {
            System.err.println("[android-res] WARNING: " + notInTable.size() + " R.java fields have no resource (not pinned): "
                    + notInTable.subList(0, Math.min(20, notInTable.size())) + (notInTable.size() > 20 ? " ..." : ""));
        }
        // Fatal only after the warning above has been printed, so both reports appear together.
        if (!bad.isEmpty()) die("hand-written R.java disagrees with the resource table:\n  " + String.join("\n  ", bad));

        // 6: library R classes
        Map<String, Set<String>> namesByPkg = new TreeMap<>();
        for (Aar a : aars) {
            // Skips AARs without a manifest package, those sharing the app package (the app's R
            // covers them) and those with no or an empty R.txt.
            if (a.pkg == null || a.pkg.equals(appPkg) || a.rTxt == null) continue;
            Set<String> names = namesByPkg.computeIfAbsent(a.pkg, k -> new TreeSet<>());
            for (String l : Files.readAllLines(a.rTxt)) {
                // Lines like "int attr foo 0x7f010000" or "int[] styleable Bar { ... }" give type
                // and name at p[1] and p[2]; AARs of the same package merge into one name set.
                String[] p = l.trim().split("\\s+");
                if (p.length >= 3) names.add(p[1] + "/" + p[2]);
            }
        }
        int fields = 0;
        // Library fields are non-final and take values from the app's final table; names missing
        // from that table are dropped inside writeR.
        for (var e : namesByPkg.entrySet()) fields += writeR(genDir, e.getKey(), e.getValue(), table, "");
        // the app's own R: every name of the final table, final fields (code switches on R.id); R.java is only the pin list
        Set<String> all = new TreeSet<>(table.ints.keySet());
        // Array keys carry no type prefix, so "styleable/" is added to match the names writeR
        // expects.
        for (String k : table.arrays.keySet()) all.add("styleable/" + k);
        fields += writeR(genDir, appPkg, all, table, "final ");
        // kept out of the package folder, so that the pom's exclude of the hand-written R.java does not hit it
        Files.createDirectories(genDir.resolve("app"));
        // writeR wrote into the package path, so the file is moved from there after writing.
        Files.move(genDir.resolve(appPkg.replace('.', '/')).resolve("R.java"), genDir.resolve("app/R.java"), StandardCopyOption.REPLACE_EXISTING);
        System.out.printf("[android-res] %d AARs, %d pins, %d library R classes (%d fields), %s in %d ms%n",
                aars.size(), pins.size(), namesByPkg.size(), fields, apk, System.currentTimeMillis() - t0);
    }

    // ---------- AARs ----------
    static class Aar { Path dir, res, rTxt; String pkg; boolean test; }
    // AARs whose res/ is not compiled (classes and R class only), e.g. old support libraries next to AndroidX
    static List<String> noRes = List.of();

    /**
     * Splits on the platform path separator or newlines and keeps only paths ending in .aar; a
     * null name, a missing file or blank content gives an empty list.
     */
    static List<Path> readList(String file) throws IOException {
        if (file == null || !Files.exists(Paths.get(file))) return List.of();
        String s = Files.readString(Paths.get(file)).trim();
        if (s.isEmpty()) return List.of();
        return Arrays.stream(s.split("[" + File.pathSeparator + "\n]")).map(String::trim)
                .filter(x -> x.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * Unpacks each AAR into a numbered folder, copies its jar classes into classesDir, reads its
     * package and R.txt and sanitizes its res. The record file sits next to classesDir, e.g.
     * target/classes-from-aars.txt, listing entries copied last time; they are deleted first and
     * the list is rewritten at the end.
     */
    static List<Aar> unpack(List<Path> files, Path into, Path classesDir, boolean test, int start) throws IOException {
        List<Aar> list = new ArrayList<>();
        Files.createDirectories(classesDir);
        // classes copied by the previous run (AAR versions may have changed since): remove them first
        Path record = classesDir.resolveSibling(classesDir.getFileName() + "-from-aars.txt");
        if (Files.exists(record))
            for (String rel : Files.readAllLines(record)) Files.deleteIfExists(classesDir.resolve(rel));
        // extracted is shared static state, cleared per call so the test call records only its own
        // entries.
        extracted.clear();
        int i = start;
        for (Path f : files) {
            Aar a = new Aar();
            a.test = test;
            String n = f.getFileName().toString().replaceFirst("\\.aar$", "");
            // E.g. index 0 and "lib-1.2.0.aar" give folder "000-lib-1.2.0".
            a.dir = into.resolve(String.format("%03d-%s", i++, n));
            unzip(f, a.dir, null);
            // A later jar overwrites a same-named entry from an earlier one, since unzip replaces
            // existing files.
            for (Path jar : jarsIn(a.dir)) unzip(jar, classesDir, e -> { if (!keepClassEntry(e)) return false; extracted.add(e); return true; });
            Path m = a.dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) a.pkg = manifestPackage(Files.readString(m));
            Path r = a.dir.resolve("R.txt");
            // An empty R.txt is treated as absent.
            if (Files.exists(r) && Files.size(r) > 0) a.rTxt = r;
            Path res = a.dir.resolve("res");
            // noRes entries are substrings matched against the AAR path with forward slashes, so
            // the same entry matches paths written with either separator; empty entries never
            // match.
            boolean skipRes = noRes.stream().anyMatch(x -> !x.isEmpty() && f.toString().replace('\\', '/').contains(x));
            // sanitize edits the unpacked copy in place; only a res folder with at least one entry
            // is used.
            if (!skipRes && Files.isDirectory(res) && hasEntries(res)) { a.res = res; sanitize(res); }
            list.add(a);
        }
        // Sorted and deduplicated relative names, read back by the next run to remove these files.
        Files.write(record, new TreeSet<>(extracted));
        return list;
    }

    /**
     * Entry names copied into classesDir during the current unpack call, appended by the filter
     * lambda.
     */
    static final List<String> extracted = new ArrayList<>();

    private static boolean hasEntries(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.findAny().isPresent(); }
    }

    static List<Path> jarsIn(Path aarDir) throws IOException {
        List<Path> l = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) l.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs))
            try (Stream<Path> s = Files.list(libs)) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(l::add); }
        return l;
    }

    /**
     * Manifest and signature suffixes are compared case-insensitively, e.g. META-INF/cert.rsa is
     * dropped; module-info.class is compared as written.
     */
    static boolean keepClassEntry(String name) {
        String u = name.toUpperCase(Locale.ROOT);
        if (u.equals("META-INF/MANIFEST.MF") || u.endsWith(".SF") || u.endsWith(".RSA") || u.endsWith(".DSA")) return false;
        return !name.endsWith("module-info.class");
    }

    /**
     * A null keep accepts every file entry; an entry whose normalized path leaves dest, e.g.
     * "../x", is skipped.
     */
    static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest)) continue;
                Files.createDirectories(p.getParent());
                // Files.copy reads only up to the end of the current zip entry, so the loop
                // continues with the next one.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Always overwrites ids.xml in dir; an empty set still yields a valid empty resources element.
     */
    static void writeIds(Path dir, Set<String> ids) throws IOException {
        StringBuilder ix = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) ix.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(dir.resolve("ids.xml"), ix.append("</resources>\n").toString());
    }

    static final Pattern ID_REF = Pattern.compile("[\"'>\\s]@id/([A-Za-z0-9_.]+)");

    /**
     * Scans every .xml below res, in any folder, not just layouts.
     */
    static Set<String> referencedIds(Path res) throws IOException {
        Set<String> ids = new TreeSet<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path p : files) {
            Matcher m = ID_REF.matcher(Files.readString(p));
            while (m.find()) ids.add(m.group(1));
        }
        return ids;
    }

    // aapt1 rejects a few things that aapt2-era AARs contain in res/values*/*.xml
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches any attr tag carrying format=; the callback strips format only when the tag holds
     * name="android:.
     */
    static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr(\\s+[^>]*?)?\\s+format=\"[^\"]*\"([^>]*?)>");

    /**
     * Group 1 is "type/name" of a public framework entry, e.g. "attr/textColor"; flags 0x40000000
     * marks it public.
     */
    static final Pattern FW_SPEC = Pattern.compile("spec resource 0x01[0-9a-f]{6} android:(\\w+/\\S+?): flags=0x40000000");
    /**
     * Filled by main from the framework dump before any sanitize call reads it.
     */
    static final Set<String> fwPublic = new HashSet<>();
    /**
     * A TreeSet, so compat-attrs.xml lists each renamed attr once, in sorted order.
     */
    static final Set<String> compatAttrs = new TreeSet<>();
    static final int[] stat = new int[4]; // dropped -v30+ dirs, renamed styleable attrs, dropped style items, dropped XML attrs
    /**
     * Only self-closing attr tags match; an android attr tag with children is left alone.
     */
    static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr\\s+name=\"android:(\\w+)\"[^>]*?/>");
    /**
     * Matches an item whose content is plain text, with no nested tags.
     */
    static final Pattern STYLE_ANDROID_ITEM = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
    /**
     * The leading whitespace is part of the match, so dropping an attribute leaves no doubled
     * space.
     */
    static final Pattern XML_ANDROID_ATTR = Pattern.compile("\\s+android:(\\w+)\\s*=\\s*\"[^\"]*\"");
    /**
     * Group 1 is the API qualifier, e.g. "values-v31" gives 31 and "layout-sw600dp-v30" gives 30.
     */
    static final Pattern API_DIR = Pattern.compile("-v(\\d+)(-|$)");

    /**
     * Works one folder level below res: drops folders qualified above v29, applies four rewrites
     * to values* files, and elsewhere drops attributes naming android attrs absent from the
     * framework list.
     */
    static void sanitize(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.filter(Files::isDirectory).collect(Collectors.toList()); }
        for (Path dir : dirs) {
            String dn = dir.getFileName().toString();
            Matcher api = API_DIR.matcher(dn);
            // E.g. values-v30 is deleted and values-v29 kept; stat[0] counts the deletions.
            if (api.find() && Integer.parseInt(api.group(1)) > 29) { deleteTree(dir); stat[0]++; continue; } // needs API 30+ framework
            List<Path> files;
            try (Stream<Path> s = Files.list(dir)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
            for (Path p : files) {
                String x = Files.readString(p), y;
                if (dn.startsWith("values")) {
                    // <id name="x"/>  ->  <item type="id" name="x"/>
                    y = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    // <attr name="android:foo" format="..."/> in a styleable: aapt1 says "already defined"
                    y = replace(ANDROID_ATTR_FORMAT, y, m -> m.group().contains("name=\"android:")
                            ? m.group().replaceFirst("\\s+format=\"[^\"]*\"", "") : m.group());
                    // <attr name="android:newAttr"/> (not in API 29): keep the styleable slot, as app attr android_newAttr
                    y = replace(STYLEABLE_ANDROID_ATTR, y, m -> {
                        // Attrs the framework publishes stay as they are.
                        if (fwPublic.contains("attr/" + m.group(1))) return m.group();
                        // stat[1] counts every occurrence, while compatAttrs holds each name once.
                        compatAttrs.add(m.group(1)); stat[1]++;
                        return "<attr name=\"android_" + m.group(1) + "\"/>";
                    });
                    // <item name="android:newAttr">..</item> in a style: drop
                    y = replace(STYLE_ANDROID_ITEM, y, m -> { if (fwPublic.contains("attr/" + m.group(1))) return m.group(); stat[2]++; return ""; });
                } else {
                    // android:newAttr="..." in a layout/drawable/color XML: drop
                    y = replace(XML_ANDROID_ATTR, x, m -> { if (fwPublic.contains("attr/" + m.group(1))) return m.group(); stat[3]++; return ""; });
                }
                // Only files whose text changed are written back.
                if (!y.equals(x)) Files.writeString(p, y);
            }
        }
    }

    /**
     * Works like replaceAll with a callback; quoteReplacement makes any '$' or '\' in the returned
     * text literal.
     */
    static String replace(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------- R files ----------
    static class RFile {
        Map<String, Integer> ints = new LinkedHashMap<>();   // "type/name" -> value (styleable indexes too)
        Map<String, int[]> arrays = new LinkedHashMap<>();   // styleable name -> attr ids

        /**
         * Strips comments, then finds each "class X {" in order; match 0 is taken as R, and each
         * later class body runs from its brace to the next class start. Values go through num, so
         * only plain decimal or hex literals parse.
         */
        static RFile parseJava(String src) {
            RFile r = new RFile();
            src = src.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
            Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(src);
            List<int[]> starts = new ArrayList<>(); List<String> names = new ArrayList<>();
            while (cls.find()) { starts.add(new int[]{cls.end()}); names.add(cls.group(1)); }
            Pattern f = Pattern.compile("static\\s+(?:final\\s+)?int\\s+(\\w+)\\s*=\\s*([^;]+);");
            Pattern fa = Pattern.compile("static\\s+(?:final\\s+)?int\\s*\\[\\]\\s*(\\w+)\\s*=\\s*\\{([^}]*)\\}\\s*;");
            for (int c = 1; c < names.size(); c++) {  // c = 0 is class R itself
                int from = starts.get(c)[0];
                // The last class runs to the end of the source, closing braces included.
                int to = c + 1 < names.size() ? starts.get(c + 1)[0] : src.length();
                String body = src.substring(from, to), type = names.get(c);
                Matcher m = f.matcher(body);
                while (m.find()) r.ints.put(type + "/" + m.group(1), num(m.group(2)));
                m = fa.matcher(body);
                while (m.find()) {
                    String in = m.group(2).trim();
                    int[] v = in.isEmpty() ? new int[0] :
                            Arrays.stream(in.split(",")).map(String::trim).filter(x -> !x.isEmpty()).mapToInt(AndroidRes::num).toArray();
                    r.arrays.put(m.group(1), v);
                }
            }
            return r;
        }

        /**
         * Writes plain ints first, then each array followed by its index fields; index values are
         * printed in decimal, and a styleable int whose name starts with no array name plus '_' is
         * not written.
         */
        void writeTxt(Path f) throws IOException {
            StringBuilder sb = new StringBuilder();
            for (var e : ints.entrySet()) {
                String[] tn = e.getKey().split("/", 2);
                if (tn[0].equals("styleable")) continue;
                sb.append(String.format("int %s %s 0x%08x%n", tn[0], tn[1], e.getValue()));
            }
            for (var e : arrays.entrySet()) {
                sb.append("int[] styleable ").append(e.getKey()).append(" { ")
                  .append(Arrays.stream(e.getValue()).mapToObj(x -> String.format("0x%08x", x)).collect(Collectors.joining(", "))).append(" }\n");
                for (var i : ints.entrySet())
                    if (i.getKey().startsWith("styleable/" + e.getKey() + "_"))
                        sb.append("int styleable ").append(i.getKey().substring(10)).append(" ").append(i.getValue()).append("\n");
            }
            Files.writeString(f, sb.toString());
        }

        /**
         * Splits each line into at most four parts, so "int[] styleable X { 0x1, 0x2 }" keeps the
         * whole brace list in p[3]; lines with fewer parts are skipped.
         */
        static RFile parseTxt(List<String> lines) {
            RFile r = new RFile();
            for (String l : lines) {
                String[] p = l.trim().split("\\s+", 4);
                if (p.length < 4) continue;
                if (p[0].equals("int[]")) {
                    // E.g. "{ 0x7f010000, 0x7f010001 }" becomes two ints; "{ }" becomes an empty
                    // array.
                    String in = p[3].replaceAll("[{}]", "").trim();
                    r.arrays.put(p[2], in.isEmpty() ? new int[0] :
                            Arrays.stream(in.split(",")).map(String::trim).mapToInt(AndroidRes::num).toArray());
                } else r.ints.put(p[1] + "/" + p[2], num(p[3]));
            }
            return r;
        }
    }

    /**
     * Groups names by type into inner classes sorted by type; names missing from the table are
     * skipped and not counted, and a type left with no field gets no class. fin is "final " for
     * the app and "" for libraries; the field count is returned.
     */
    static int writeR(Path gen, String pkg, Set<String> names, RFile table, String fin) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        int n = 0;
        for (String tn : names) {
            String[] p = tn.split("/", 2);
            StringBuilder sb = byType.computeIfAbsent(p[0], k -> new StringBuilder());
            // A styleable name is either an array (Foo) or an index field (Foo_bar); array names
            // are tried first, the rest fall through to the ints lookup.
            if (p[0].equals("styleable") && table.arrays.containsKey(p[1])) {
                int[] v = table.arrays.get(p[1]);
                sb.append("    public static " + fin + "int[] ").append(p[1]).append(" = {")
                  .append(Arrays.stream(v).mapToObj(x -> String.format("0x%08x", x)).collect(Collectors.joining(", "))).append("};\n");
                n++;
            } else if (table.ints.containsKey(tn)) {
                sb.append(String.format("    public static %sint %s = 0x%08x;%n", fin, p[1], table.ints.get(tn)));
                n++;
            }
        }
        StringBuilder src = new StringBuilder("// generated by tools/AndroidRes.java\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
        for (var e : byType.entrySet())
            if (e.getValue().length() > 0)
                src.append("  public static final class ").append(e.getKey()).append(" {\n    private ").append(e.getKey())
                   .append("() {}\n").append(e.getValue()).append("  }\n");
        src.append("}\n");
        // E.g. package a.b.c is written to a/b/c/R.java under gen.
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.toString());
        return n;
    }

    // ---------- type-id swap in the compiled table and XML (aapt1 insists on attr = type 0x01) ----------
    static int swapA = 1;

    /**
     * Changes only app ids (package 0x7f) and swaps type bytes 1 and swapA: with swapA = 3,
     * 0x7f010004 -> 0x7f030004, 0x7f030002 -> 0x7f010002, 0x7f020000 and 0x01010000 unchanged.
     * Applying it twice restores the input, so one function maps pins into aapt's view and its
     * output back.
     */
    static int remap(int id) {
        if (swapA == 1 || (id >>> 24) != 0x7f) return id;
        int t = (id >>> 16) & 0xff;
        int nt = t == 1 ? swapA : t == swapA ? 1 : t;
        return (id & 0xff00ffff) | (nt << 16);
    }

    /**
     * The same swap on a bare type byte, used for chunk type ids.
     */
    static int remapType(int t) { return swapA == 1 ? t : t == 1 ? swapA : t == swapA ? 1 : t; }

    /**
     * Copies each zip entry to a temporary file, patching resources.arsc and binary XML in memory
     * and keeping other entries unchanged, then replaces the package.
     */
    static void rewriteApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        int xmls = 0;
        try (ZipFile zf = new ZipFile(apk.toFile());
             ZipOutputStream zo = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                byte[] d;
                try (InputStream in = zf.getInputStream(e)) { d = in.readAllBytes(); }
                if (e.getName().equals("resources.arsc")) rewriteArsc(d);
                else if (isBinaryXml(d)) { rewriteXml(d); xmls++; }
                ZipEntry n = new ZipEntry(e.getName());
                // ZipOutputStream needs size, compressed size and CRC up front for STORED entries;
                // other entries take the stream's default compression.
                if (e.getMethod() == ZipEntry.STORED) {
                    n.setMethod(ZipEntry.STORED); n.setSize(d.length); n.setCompressedSize(d.length);
                    CRC32 crc = new CRC32(); crc.update(d); n.setCrc(crc.getValue());
                }
                zo.putNextEntry(n); zo.write(d); zo.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        System.out.printf("[android-res] swapped resource types 0x01 <-> 0x%02x in resources.arsc and %d XML files%n", swapA, xmls);
    }

    /**
     * Little-endian reads and writes, the byte order of the binary resource formats.
     */
    static int u16(byte[] d, int p) { return (d[p] & 0xff) | (d[p + 1] & 0xff) << 8; }
    static int u32(byte[] d, int p) { return u16(d, p) | u16(d, p + 2) << 16; }
    static void w32(byte[] d, int p, int v) { d[p] = (byte) v; d[p + 1] = (byte) (v >>> 8); d[p + 2] = (byte) (v >>> 16); d[p + 3] = (byte) (v >>> 24); }
    static void remapAt(byte[] d, int p) { w32(d, p, remap(u32(d, p))); }
    // Res_value at p: size(2) res0(1) dataType(1) data(4); reference-like types carry a resource id
    static void remapValue(byte[] d, int p) {
        // Data types 0x01 reference, 0x02 attribute, 0x07 dynamic reference and 0x08 dynamic
        // attribute carry ids; other types hold plain data and stay untouched.
        int t = d[p + 3] & 0xff;
        if (t == 0x01 || t == 0x02 || t == 0x07 || t == 0x08) remapAt(d, p + 4);
    }

    static boolean isBinaryXml(byte[] d) {
        // Header type 0x0003 with header size 8 and a total size equal to the byte length; images
        // and other entries fail this test.
        return d.length >= 8 && u16(d, 0) == 0x0003 && u16(d, 2) == 8 && u32(d, 4) == d.length;
    }

    /**
     * Walks the chunks after the 8-byte file header. The resource map holds attr ids; a start
     * element's extension gives attributeStart (+8), attributeSize (+10) and attributeCount (+12),
     * and each attribute's typed value sits 12 bytes in.
     */
    static void rewriteXml(byte[] d) {
        for (int pos = 8; pos + 8 <= d.length; ) {
            int type = u16(d, pos), hdr = u16(d, pos + 2), size = u32(d, pos + 4);
            if (type == 0x0180) {                       // resource map: attr ids
                for (int p = pos + hdr; p < pos + size; p += 4) remapAt(d, p);
            } else if (type == 0x0102) {                // start element: attribute typed values
                int ext = pos + hdr, start = u16(d, ext + 8), asz = u16(d, ext + 10), n = u16(d, ext + 12);
                for (int i = 0; i < n; i++) remapValue(d, ext + start + i * asz + 12);
            } else if (type == 0x0104) {                // CDATA typed value
                // The CDATA extension holds a 4-byte string index followed by the typed value.
                remapValue(d, pos + hdr + 4);
            }
            // A zero size would loop forever, so the walk stops with an error instead.
            if (size <= 0) throw new IllegalStateException("bad XML chunk");
            pos += size;
        }
    }

    /**
     * Starts after the table header and walks top-level chunks; only package chunks (0x0200) with
     * id 0x7f are rewritten.
     */
    static void rewriteArsc(byte[] d) {
        if (u16(d, 0) != 0x0002) throw new IllegalStateException("not a resource table");
        for (int pos = u16(d, 2); pos < d.length; ) {
            int type = u16(d, pos), size = u32(d, pos + 4);
            // The id sits at +8 of the package header.
            if (type == 0x0200 && u32(d, pos + 8) == 0x7f) rewritePackage(d, pos);
            pos += size;
        }
    }

    static void rewritePackage(byte[] d, int p0) {
        int hdr = u16(d, p0 + 2), size = u32(d, p0 + 4);
        // The package header holds a 128-char UTF-16 name after its id, so the type string offset
        // is at +268.
        int typeStrings = p0 + u32(d, p0 + 268);
        // type names: string i names type i+1, so swap the offsets of strings 0 and swapA-1
        int count = u32(d, typeStrings + 8), offs = typeStrings + u16(d, typeStrings + 2);
        // Fails when the pool has fewer than swapA names, since its offset slot would not exist.
        if (swapA - 1 >= count) throw new IllegalStateException("type string pool too short");
        int a = u32(d, offs), b = u32(d, offs + 4 * (swapA - 1));
        // Swapping offsets renames types: type 1 takes the name of type swapA and the reverse,
        // matching the swapped ids.
        w32(d, offs, b); w32(d, offs + 4 * (swapA - 1), a);
        for (int pos = p0 + hdr; pos < p0 + size; ) {
            int type = u16(d, pos), chdr = u16(d, pos + 2), csize = u32(d, pos + 4);
            if (type == 0x0202) {                       // typeSpec
                // The type id byte sits at +8 of a typeSpec chunk.
                d[pos + 8] = (byte) remapType(d[pos + 8] & 0xff);
            } else if (type == 0x0201) {                // type
                d[pos + 8] = (byte) remapType(d[pos + 8] & 0xff);
                // A nonzero flags byte marks sparse or 16-bit offsets, whose tables this loop
                // cannot read.
                if ((d[pos + 9] & 0xff) != 0) throw new IllegalStateException("sparse/offset16 type chunk not handled");
                // entryCount sits at +12 and entriesStart at +16; the 32-bit offset table starts
                // right after the chunk header.
                int n = u32(d, pos + 12), entries = pos + u32(d, pos + 16);
                for (int i = 0; i < n; i++) {
                    int off = u32(d, pos + chdr + 4 * i);
                    // -1 (0xFFFFFFFF) marks an absent entry in this configuration.
                    if (off == -1) continue;
                    int e = entries + off, esize = u16(d, e), eflags = u16(d, e + 2);
                    // Complex entries hold a parent id at +8 and a count at +12; maps follow the
                    // entry header, 12 bytes each: 4-byte name id plus an 8-byte value.
                    if ((eflags & 0x0001) != 0) {       // bag: parent, count, then (name, Res_value) pairs
                        remapAt(d, e + 8);
                        int cnt = u32(d, e + 12);
                        for (int m = e + esize, k = 0; k < cnt; k++, m += 12) { remapAt(d, m); remapValue(d, m + 4); }
                    } else {
                        // A simple entry's value follows directly after its header.
                        remapValue(d, e + esize);
                    }
                }
            }
            pos += csize;
        }
    }

    // ---------- helpers ----------
    static int num(String s) {
        s = s.trim();
        // Parsed as long then cut to int, so 0x80000000 becomes a negative int instead of
        // overflowing.
        if (s.startsWith("0x") || s.startsWith("0X")) return (int) Long.parseLong(s.substring(2), 16);
        return (int) Long.parseLong(s);
    }

    static String manifestPackage(String xml) {
        // Takes the first package="..." in the manifest tag, allowing other attributes and line
        // breaks before it; null when none is found.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * die exits, so only a present value is ever returned.
     */
    static String req(String k) { String v = opt.get(k); if (v == null) die("missing option " + k + "=..."); return v; }

    static String run(List<String> cmd, Path dir) throws IOException, InterruptedException {
        // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot stall the child.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        Process p;
        try { p = pb.start(); } catch (IOException e) {
            die("cannot run " + cmd.get(0) + " (" + e.getMessage() + "): run  apt-get install -y aapt android-framework-res");
            return null;
        }
        String o = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit prints the command and its output, then ends the run.
        if (p.waitFor() != 0) die("aapt failed (" + String.join(" ", cmd) + "):\n" + o);
        return o;
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order visits children before their parents, so folders are empty when deleted;
        // File.delete failures return false and are not checked.
        try (Stream<Path> s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }

    /**
     * Exit status 1 makes the calling process see a failed build step.
     */
    static void die(String msg) { System.err.println("[android-res] ERROR: " + msg); System.exit(1); }
}
