// Build-time helper, run by exec-maven-plugin as a JDK 11+ single-file program:
//   java src/build/AarTool.java key=value ...
// 1. unpacks every AAR listed by dependency:build-classpath (compile list, then test list),
// 2. copies each AAR's classes.jar and libs/*.jar contents into the class output directory
//    (compile-scope AARs -> target/classes, test-only AARs -> target/test-classes),
// 3. runs Debian's aapt (v1) once over the app's res/ plus every AAR's res/, producing
//    R.java for the app package and for every library package, plus a resource .ap_
//    (binary manifest + resources.arsc + res/ + assets/) that Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * All steps share the option map that main fills from the arguments. Most settings are read
 * through opt(), so a missing key stops the run with IllegalArgumentException at the step that
 * first needs it.
 */
public class AarTool {
  /**
   * Filled once from key=value arguments. If a key is given twice, the later value replaces the
   * earlier one.
   */
  static Map<String, String> opt = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      // The split is at the first '=' only, so "a=b=c" stores key "a" with value "b=c". An
      // argument with no '=' makes substring(0, -1) throw.
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    List<Path> mainAars = readList(opt("mainAars"));
    List<Path> testAars = readList(opt("testAars"));
    // An AAR on both lists keeps only its compile-scope role, so it is unpacked once and its
    // classes go to the main output only. The match is by Path equality.
    testAars.removeAll(mainAars);
    Path work = Paths.get(opt("work"));
    Path gen = Paths.get(opt("gen"));
    // Clearing both trees keeps unpacked AARs and generated R sources from an earlier run from
    // surviving after a dependency is dropped.
    deleteTree(work);
    deleteTree(gen);
    Files.createDirectories(work);
    Files.createDirectories(gen);

    Path manifest = Paths.get(opt("manifest"));
    String appPackage = manifestPackage(manifest);
    List<String> resDirs = new ArrayList<>();
    List<String> assetDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    // This one counter runs across both loops, so every unpacked directory gets a distinct prefix
    // even when two AAR files share a name.
    int n = 0;
    for (Path aar : mainAars) {
      Path dir = unpack(aar, work, ++n);
      copyClasses(dir, Paths.get(opt("classes")));
      Path res = dir.resolve("res");
      boolean hasRes = notEmpty(res);
      if (hasRes) resDirs.add(res.toString());
      if (notEmpty(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
      Path rTxt = dir.resolve("R.txt");
      // An existing R.txt decides on its size alone: a 0-byte R.txt means no R class, even when
      // res/ has files. Only without R.txt does the presence of resource files decide.
      boolean needsR = Files.exists(rTxt) ? Files.size(rTxt) > 0 : hasRes;
      // LinkedHashSet keeps first-seen order and drops repeated package names, so each package
      // appears once in --extra-packages.
      if (needsR) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
    }
    for (Path aar : testAars) { // test-only AARs (androidx.test:monitor ...): classes only
      copyClasses(unpack(aar, work, ++n), Paths.get(opt("testClasses")));
    }
    // The app's own R comes from the -M manifest, so only library packages stay in the extra list.
    packages.remove(appPackage);

    // -m puts R.java under package directories below -J. --auto-add-overlay lets later -S
    // directories add resources the first one lacks. --output-text-symbols writes the symbol list
    // into work.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package",
        "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", opt("framework"),
        "-J", gen.toString(), "-F", opt("apk"), "--output-text-symbols", work.toString()));
    cmd.add("-S");
    cmd.add(opt("res")); // the app's own res/ first: leftmost -S wins on duplicates
    // Library res directories follow the app's res in compile-list order.
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (Files.isDirectory(Paths.get(opt("assets")))) { cmd.add("-A"); cmd.add(opt("assets")); }
    for (String a : assetDirs) { cmd.add("-A"); cmd.add(a); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    // Creates the parent of the -F output before aapt writes the .ap_ there.
    Files.createDirectories(Paths.get(opt("apk")).toAbsolutePath().getParent());
    System.out.println("[aar-tool] " + mainAars.size() + " AARs (+" + testAars.size()
        + " test-only), " + resDirs.size() + " res dirs, R for " + appPackage + " + " + packages);
    // The command file is written before the framework check, so it is on disk even when that
    // check fails.
    Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" ", cmd)));
    if (!Files.isRegularFile(Paths.get(opt("framework")))) {
      throw new FileNotFoundException(opt("framework") + " (apt-get install -y android-framework-res)");
    }
    Process p;
    try {
      // inheritIO sends aapt's messages straight to this process's console. A failure to start,
      // such as a missing executable, is rethrown with an install hint.
      p = new ProcessBuilder(cmd).inheritIO().start();
    } catch (IOException e) {
      throw new IOException("cannot run " + cmd.get(0) + " (apt-get install -y aapt)", e);
    }
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[aar-tool] aapt failed (" + rc + "): " + String.join(" ", cmd));
      // Exiting with aapt's own non-zero code makes the build fail.
      System.exit(rc);
    }
  }

  static String opt(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing " + k + "=...");
    return v;
  }

  /**
   * Reads one line of entries joined by the platform path separator, each entry trimmed. A blank
   * file gives an empty list; on Linux, "a.aar:b.aar" gives [a.aar, b.aar].
   */
  static List<Path> readList(String file) throws IOException {
    String s = new String(Files.readAllBytes(Paths.get(file)), "UTF-8").trim();
    List<Path> l = new ArrayList<>();
    if (s.isEmpty()) return l;
    for (String e : s.split(File.pathSeparator)) l.add(Paths.get(e.trim()));
    return l;
  }

  /**
   * For n=3 and "core-1.0.aar" the directory is "03-core-1.0". Every entry is extracted.
   */
  static Path unpack(Path aar, Path work, int n) throws IOException {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = work.resolve(String.format("%02d-%s", n, name));
    unzip(aar, dir, e -> true);
    return dir;
  }

  static void copyClasses(Path aarDir, Path dest) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) {
      try (Stream<Path> s = Files.list(libs)) {
        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    for (Path jar : jars) {
      unzip(jar, dest, e -> !e.equals("META-INF/MANIFEST.MF")
          && !e.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
    }
  }

  /**
   * Consulted only for file entries; directory entries are created regardless.
   */
  interface EntryFilter { boolean accept(String name); }

  /**
   * Each entry path is normalized and must stay under dest, so a name such as "../x" throws
   * IOException. Parent directories are created because archives may omit directory entries.
   */
  static void unzip(Path zip, Path dest, EntryFilter f) throws IOException {
    Files.createDirectories(dest);
    Path root = dest.toAbsolutePath().normalize();
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path out = root.resolve(e.getName()).normalize();
        if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        if (!f.accept(e.getName())) continue;
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * True only for an existing directory with at least one regular file at any depth. A missing
   * directory, or one holding only empty subdirectories, gives false.
   */
  static boolean notEmpty(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    try (Stream<Path> s = Files.walk(dir)) {
      return s.anyMatch(Files::isRegularFile);
    }
  }

  /**
   * Reads the package attribute of the manifest's root element.
   */
  static String manifestPackage(Path manifest) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
        .getDocumentElement().getAttribute("package");
  }

  /**
   * A missing path is a no-op. Reverse path order puts every child before its parent, so each
   * directory is already empty when it is deleted.
   */
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
    }
  }
}
