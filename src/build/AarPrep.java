/*
 * Turns a list of AAR archives into inputs for the older aapt resource compiler, then builds one R
 * class per library package. The res mode reads the archives in two passes: first it gathers every
 * macro definition into the shared static map, then it copies the jars, rewrites resource XML
 * through patch, saves each archive's R.txt under its manifest package and writes the -S argument
 * list. Because macros, counts and lStarDefined are static, a macro defined in one archive expands
 * in another, and state carries across files. The r mode runs after aapt and fills each saved
 * symbol list with aapt's final ids.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Prepares AARs for Debian's aapt v1 (JDK only; run as {@code java src/build/AarPrep.java ...}).
 *
 * <pre>
 * res MAXAPI LIST OUT   LIST: AAR paths separated by the path separator (dependency:build-classpath).
 *                       Writes OUT/jars (classes.jar and libs/*.jar of each AAR), OUT/res/NAME (patched res),
 *                       OUT/symbols/PACKAGE.txt (the AAR's R.txt) and OUT/aapt-args.txt (-S list).
 * r AAPTDIR OUTDIR      One PACKAGE/R.java per AAPTDIR/symbols/PACKAGE.txt, ids from AAPTDIR/R.txt.
 * </pre>
 *
 * The 7 patches (aapt2-only syntax to aapt v1): 1 macros inlined, 2 -vNN folders above MAXAPI dropped,
 * 3 android:lStar in declare-styleable made local, 4 {@code <id name>} to {@code <item type="id">},
 * 5 format= removed from android: attr references, 6 percent dimens to fractions, 7 forward @id to @+id.
 */
public class AarPrep {
    /**
     * DOTALL lets a macro body span lines, the reluctant body stops at the first closing tag, and
     * the trailing whitespace is taken too, so removing a definition leaves no blank line.
     */
    static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Matches a whole qualifier only: "v31" gives 31, while "sw600dp" or "night" do not match.
     */
    static final Pattern VERSION = Pattern.compile("^v(\\d+)$");
    static final Pattern LSTAR = Pattern.compile("<attr\\s+name=\"android:lStar\"\\s*/>");
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
    /**
     * Matches only the opening tag up to its first '>', so patch 5 edits attributes of the attr
     * tag itself and never its children.
     */
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    /**
     * The value must be digits, dots and an optional minus before % or %p, e.g. "50%" or
     * "-12.5%p"; dimensions such as "16dp" are left alone.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    static final Pattern PACKAGE = Pattern.compile("\\bpackage\\s*=\\s*\"([^\"]+)\"");

    /**
     * Macro name to trimmed body, filled completely in pass 1 before any file is patched; a later
     * definition with the same name overwrites the earlier one.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Indexed by patch number 1 to 7; index 0 takes the matches that are not reported (removed
     * macro definitions and every scanned attr tag) and is never printed.
     */
    static final int[] counts = new int[8];
    /**
     * Set by the first lStar replacement and never reset, so across all files and archives only
     * that first one declares the format.
     */
    static boolean lStarDefined;

    public static void main(String[] a) throws Exception {
        if (a.length == 4 && a[0].equals("res")) {
            // The output path is made absolute so the -S paths written to aapt-args.txt work from
            // any working directory.
            res(Integer.parseInt(a[1]), Path.of(a[2]), Path.of(a[3]).toAbsolutePath());
        } else if (a.length == 3 && a[0].equals("r")) {
            r(Path.of(a[1]), Path.of(a[2]));
        } else {
            System.err.println("usage: AarPrep res MAXAPI AARLIST OUTDIR | AarPrep r AAPTDIR OUTDIR");
            System.exit(2);
        }
    }

    static void res(int maxApi, Path list, Path out) throws IOException {
        List<Path> aars = new ArrayList<>();
        // A missing list file gives zero archives; the outputs are still cleared and an empty
        // aapt-args.txt is written.
        if (Files.exists(list)) {
            for (String s : Files.readString(list).trim().split(java.io.File.pathSeparator)) {
                if (!s.isBlank()) aars.add(Path.of(s.trim()));
            }
        }
        // Clearing old output matters because symbol files are appended to below and Files.copy
        // refuses to overwrite an existing file.
        for (String d : new String[] {"jars", "res", "symbols"}) deleteTree(out.resolve(d));
        Files.createDirectories(out.resolve("jars"));
        Files.createDirectories(out.resolve("symbols"));
        // pass 1: every macro of every AAR (patch 1)
        for (Path aar : aars) {
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(z.entries())) {
                    // The whole entry name must match, e.g. res/values-v21/values.xml; macros are
                    // read from the raw text, whatever the folder's API level.
                    if (e.getName().matches("res/values[^/]*/.*\\.xml")) {
                        Matcher m = MACRO_DEF.matcher(text(z, e));
                        while (m.find()) macros.put(m.group(1), m.group(2).trim());
                    }
                }
            }
        }
        StringBuilder args = new StringBuilder();
        for (Path aar : aars) {
            // Each archive's file name without ".aar" names its jars and its res folder.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path resOut = out.resolve("res").resolve(name);
            boolean hasRes = false;
            String pkg = null, rTxt = null;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar")) {
                        copy(z, e, out.resolve("jars").resolve(name + ".jar"));
                    } else if (n.startsWith("libs/") && n.endsWith(".jar")) {
                        copy(z, e, out.resolve("jars").resolve(name + "-" + n.substring(5).replace('/', '_')));
                    } else if (n.equals("R.txt")) {
                        rTxt = text(z, e);
                    } else if (n.equals("AndroidManifest.xml")) {
                        Matcher m = PACKAGE.matcher(text(z, e));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.startsWith("res/") && n.split("/").length == 3) {
                        String folder = n.split("/")[1];
                        // A dropped file is counted as patch 2, is not written and does not set
                        // hasRes.
                        if (tooNew(folder, maxApi)) { counts[2]++; continue; }
                        // Stripping "res/" maps res/layout/a.xml to OUT/res/NAME/layout/a.xml.
                        Path dest = resOut.resolve(n.substring(4));
                        if (n.endsWith(".xml")) {
                            String s = patch(text(z, e), folder.startsWith("values"));
                            Files.createDirectories(dest.getParent());
                            Files.writeString(dest, s);
                        } else {
                            copy(z, e, dest);
                        }
                        hasRes = true;
                    }
                }
            }
            // Symbols are saved only when both a manifest package and a non-blank R.txt were
            // found.
            if (pkg != null && rTxt != null && !rTxt.isBlank()) {
                Path sym = out.resolve("symbols").resolve(pkg + ".txt");
                // Appending lets archives that share a package share one symbol file, each R.txt
                // followed by a newline.
                Files.writeString(sym, (Files.exists(sym) ? Files.readString(sym) : "") + rTxt + "\n");
            }
            // Only archives with at least one kept resource are listed, e.g. "-S /out/res/a -S
            // /out/res/b".
            if (hasRes) args.append(args.length() == 0 ? "" : " ").append("-S ").append(resOut);
        }
        Files.writeString(out.resolve("aapt-args.txt"), args);
        System.out.printf("AarPrep res: %d AARs; patches: macros %d (%d defs), dropped -vNN>%d files %d, lStar %d,"
                + " <id> %d, android: format %d, fraction dimens %d, forward @id %d%n", aars.size(), counts[1],
                macros.size(), maxApi, counts[2], counts[3], counts[4], counts[5], counts[6], counts[7]);
    }

    /**
     * True when any dash-separated qualifier is vNN above maxApi: with maxApi 30,
     * "values-night-v31" gives 31 and is dropped, while "values-v30" and "drawable" are kept.
     */
    static boolean tooNew(String folder, int maxApi) {
        for (String q : folder.split("-")) {
            Matcher m = VERSION.matcher(q);
            if (m.matches() && Integer.parseInt(m.group(1)) > maxApi) return true;
        }
        return false;
    }

    static String patch(String s, boolean values) {
        if (values) {
            // Counter 0, so removed definitions are not reported as patch 1; patches 3 to 6 then
            // never see macro bodies.
            s = replace(MACRO_DEF, s, m -> "", 0);                                            // 1
            s = replace(LSTAR, s, m -> {                                                      // 3
                // The first replacement overall declares the local attribute with format="float";
                // every later one only refers to it.
                String r = lStarDefined ? "<attr name=\"android_lStar\"/>" : "<attr name=\"android_lStar\" format=\"float\"/>";
                lStarDefined = true;
                return r;
            }, 3);
            s = replace(ID_TAG, s, m -> "<item type=\"id\" name=\"" + m.group(1) + "\"/>", 4);  // 4
            s = replace(ATTR_TAG, s, m -> {                                                   // 5
                String t = m.group();
                // A tag changes only when it both names an android: attribute and has a format,
                // e.g. <attr name="android:textColor" format="color"/> loses format="color".
                if (!t.contains("name=\"android:") || !FORMAT.matcher(t).find()) return t;
                counts[5]++;
                return FORMAT.matcher(t).replaceAll("");
            }, 0);
            s = replace(PERCENT_DIMEN, s,                                                     // 6
                    m -> "<item name=\"" + m.group(1) + "\" type=\"dimen\" format=\"fraction\">" + m.group(2) + "</item>", 6);
        } else if (s.contains("\"@id/")) {                                                    // 7
            // Counted once per non-values file, however many references it has; every "@id/
            // becomes "@+id/.
            counts[7]++;
            s = s.replace("\"@id/", "\"@+id/");
        }
        // Expansion runs last and for every XML file, so inserted macro bodies are not passed
        // through patches 3 to 7.
        return expand(s, 0);                                                                  // 1
    }

    static String expand(String s, int depth) {
        if (depth > 20) throw new IllegalStateException("macro loop: " + s);
        return replace(MACRO_REF, s, m -> {
            String v = macros.get(m.group(1));
            if (v == null) throw new IllegalStateException("unknown macro " + m.group());
            return expand(v, depth + 1);
        }, 1);
    }

    /**
     * Counts each match in counts[counter]; quoteReplacement keeps any $ or \ in the new text
     * literal instead of reading them as group references.
     */
    static String replace(Pattern p, String s, java.util.function.Function<Matcher, String> f, int counter) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            counts[counter]++;
            m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        }
        // With no match the input comes back unchanged.
        return m.appendTail(sb).toString();
    }

    /** Per AAR package R.java, with the final ids from aapt's R.txt (as AGP does). */
    static void r(Path aaptDir, Path outDir) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(aaptDir.resolve("R.txt"))) {
            // A limit of 4 keeps array values that contain spaces, such as "{ 0x1, 0x2 }", whole
            // in p[3]; keys look like "id title".
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], p[3]);
        }
        Path symDir = aaptDir.resolve("symbols");
        List<Path> syms;
        // Sorted so the packages are generated in a fixed order.
        try (Stream<Path> st = Files.list(symDir)) { syms = st.sorted().toList(); }
        int missing = 0;
        for (Path sym : syms) {
            String pkg = sym.getFileName().toString().replaceFirst("\\.txt$", "");
            // The TreeMap orders nested classes by type name and the LinkedHashMap keeps symbols
            // in file order; a repeated name keeps its first position with the last value.
            Map<String, Map<String, String>> types = new TreeMap<>();
            for (String line : Files.readAllLines(sym)) {
                String[] p = line.trim().split(" ", 4);
                if (p.length < 4) continue;
                String v = ids.get(p[1] + " " + p[2]);
                // A symbol aapt did not assign still gets a field, 0 or an empty array, so the
                // class compiles, and is counted.
                if (v == null) { missing++; v = p[0].equals("int[]") ? "{ }" : "0"; }
                // From "int id title 0x7f0a0001" this stores "int title = 0x7f0a0001" under type
                // "id".
                types.computeIfAbsent(p[1], k -> new LinkedHashMap<>()).put(p[2], p[0] + " " + p[2] + " = " + v);
            }
            StringBuilder sb = new StringBuilder("/* generated by src/build/AarPrep.java from the AAR's R.txt */\n");
            sb.append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
            for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
                sb.append("\n    public static final class ").append(t.getKey()).append(" {\n        private ")
                        .append(t.getKey()).append("() {}\n");
                for (String f : t.getValue().values()) sb.append("        public static final ").append(f).append(";\n");
                sb.append("    }\n");
            }
            // E.g. package com.example.lib is written to OUTDIR/com/example/lib/R.java.
            Path dest = outDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(dest.getParent());
            Files.writeString(dest, sb.append("}\n"));
        }
        // The package count is the number of symbol files; missing is summed over all of them.
        System.out.printf("AarPrep r: %d packages, %d symbols not in aapt's table (id 0)%n", syms.size(), missing);
    }

    static String text(ZipFile z, ZipEntry e) throws IOException {
        try (InputStream in = z.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void copy(ZipFile z, ZipEntry e, Path dest) throws IOException {
        Files.createDirectories(dest.getParent());
        try (InputStream in = z.getInputStream(e)) { Files.copy(in, dest); }
    }

    /**
     * Walks in reverse order so each file or child directory is deleted before its parent; a
     * missing path is left as is.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> st = Files.walk(p)) {
            // The cast turns the stream's iterator method into an Iterable so a for-each can
            // delete while walking.
            for (Path f : (Iterable<Path>) st.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
