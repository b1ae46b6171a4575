// Prepares Android libraries (AARs) for a plain-Maven build. Run by exec-maven-plugin in generate-sources with
// Java's single-file source launcher (no compilation step needed):
//
//   java src/build/AarPrep.java [--no-r pkg,pkg] (<aarDir> <unpackDir> <classesDir>)+ -- <command...>
//
// For every *.aar in each <aarDir> (copied there by maven-dependency-plugin:copy-dependencies):
//   - unzip it into <unpackDir>/<name>/
//   - unzip its classes.jar (and libs/*.jar) into <classesDir>: Maven puts no AAR on a class path
//   - rewrite aapt2-only syntax in res/values*/*.xml that Debian's aapt (aapt1) rejects:
//       <id name="x"/>  ->  <item type="id" name="x"/>
// Then runs <command...> (aapt), replacing the argument
//   @AAR_RES@        by "-S <unpackDir>/<name>/res" for each AAR of the FIRST triple that has a res/ folder
//   @AAR_R_PACKAGES@ by the ':'-joined packages whose classes use their own R class (R is not shipped in an AAR),
//                    minus the --no-r packages (e.g. androidx.recyclerview, whose R.java is checked in)
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    public static void main(String[] argv) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList(argv));
        Set<String> noR = new HashSet<>();
        if (!args.isEmpty() && args.get(0).equals("--no-r")) {
            noR.addAll(Arrays.asList(args.get(1).split("[,:]")));
            args = args.subList(2, args.size());
        }
        int sep = args.indexOf("--");
        if (sep < 0) sep = args.size();
        if (sep % 3 != 0) throw new IllegalArgumentException("usage: [--no-r pkgs] (aarDir unpackDir classesDir)+ -- command...");
        List<String> resArgs = new ArrayList<>();
        Set<String> rPackages = new TreeSet<>();
        for (int i = 0; i < sep; i += 3) {
            Path aarDir = Paths.get(args.get(i)), unpackDir = Paths.get(args.get(i + 1)), classesDir = Paths.get(args.get(i + 2));
            if (!Files.isDirectory(aarDir)) continue;
            List<Path> aars;
            try (Stream<Path> s = Files.list(aarDir)) {
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                Path dest = unpackDir.resolve(name);
                unzip(aar, dest);
                String pkg = manifestPackage(dest.resolve("AndroidManifest.xml"));
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dest.resolve("classes.jar"))) jars.add(dest.resolve("classes.jar"));
                if (Files.isDirectory(dest.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dest.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                    }
                }
                for (Path jar : jars) {
                    if (pkg != null && usesOwnR(jar, pkg) && !noR.contains(pkg)) rPackages.add(pkg);
                    unzip(jar, classesDir);
                }
                Path res = dest.resolve("res");
                if (i == 0 && Files.isDirectory(res)) {
                    fixValuesForAapt1(res);
                    resArgs.add("-S");
                    resArgs.add(res.toString());
                }
            }
        }
        if (sep >= args.size() - 1) return;
        List<String> cmd = new ArrayList<>();
        for (int i = sep + 1; i < args.size(); i++) {
            String a = args.get(i);
            if (a.equals("@AAR_RES@")) cmd.addAll(resArgs);
            else if (a.equals("@AAR_R_PACKAGES@")) cmd.add(String.join(":", rPackages));
            else cmd.add(a);
            if (args.get(i - 1).equals("-J")) Files.createDirectories(Paths.get(a));   // aapt wants it to exist
        }
        System.out.println("[AarPrep] " + String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[AarPrep] command failed with exit code " + rc);
            System.exit(rc);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** True if some class in the jar refers to pkg.R$something (AARs don't ship their R classes). */
    static boolean usesOwnR(Path jar, String pkg) throws IOException {
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".class")) continue;
                if (indexOf(in.readAllBytes(), needle) >= 0) return true;
            }
        }
        return false;
    }

    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    static void fixValuesForAapt1(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String xml = Files.readString(f);
                String fixed = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(xml)) Files.writeString(f, fixed);
            }
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        Files.createDirectories(dest);
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)")) continue;
                Path out = root.resolve(n).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + n + " in " + zip);
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
