/*
 * Stand-in for the compiler's `stk` stack analysis utility (the real one ships
 * with the compiler and can't be had here). It reads a module in its own plain
 * text format, one function a line:
 *     name,label,source,module,storage,line,frame,pragma,callees
 * (callees separated by spaces, `*` for a call through a pointer), applies the
 * user's settings from the .stc file that Stk Viewer writes, computes every
 * function's type and stack size and writes the call tree to <project>.stk.
 *     stk ""              prints the version
 *     stk @<dir>/<p>.stc  writes <dir>/<p>.stk
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stk {

    static class Func {
        String[] f;                     // the module's fields
        String type;
        Integer size;                   // null: not known
        boolean sized;
        List<Func> calls = new ArrayList<>();
        boolean pointerCall;
        boolean called;
    }

    static List<Func> funcs = new ArrayList<>();
    static Map<String, Func> byName = new HashMap<>();
    static Map<String, String> givenSizes = new HashMap<>();
    static List<String> out = new ArrayList<>();

    public static void main(String[] args) {
        if (args.length == 1 && args[0].isEmpty()) {
            System.out.println("STK Utility stand-in V.1.00 (stubs/Stk.java)");
            return;
        }
        if (args.length != 1 || !args[0].startsWith("@")) {
            fail("usage: stk \"\" | stk @<dir>/<project>.stc");
        }
        Path stc = Paths.get(args[0].substring(1));
        List<String> settings = read(stc);
        if (settings.isEmpty()) {
            fail(stc + ": no module named");
        }
        Path module = Paths.get(settings.get(0));
        List<String> lines = read(module);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            if (f.length != 9 || !f[4].matches("[SGOI]") || !f[5].matches("\\d+")
                    || !f[6].matches("\\d*") || !f[7].matches("\\d+")) {
                fail(module + ":" + (i + 1) + ": cannot parse: " + line);
            }
            Func func = new Func();
            func.f = f;
            funcs.add(func);
            byName.put(f[0], func);
        }
        for (Func func : funcs) {
            for (String callee : func.f[8].trim().split("\\s+")) {
                if (callee.equals("*")) {
                    func.pointerCall = true;
                } else if (!callee.isEmpty()) {
                    func.calls.add(lookup(module, callee, null));
                }
            }
        }
        for (String s : settings.subList(1, settings.size())) {
            String[] v = s.substring(s.indexOf('=') + 1).split(",", -1);
            if (s.startsWith("-unknown=") || s.startsWith("-recursive=")) {
                givenSizes.put(v[0] + "," + v[1] + "," + v[2], v[6]);
            } else if (s.startsWith("-indirect=")) {
                Func target = lookup(module, v[0], v[1]);
                for (Func caller : funcs) {
                    if (caller.f[2].equals(v[2]) && caller.f[5].equals(v[5])) {
                        caller.calls.add(target);
                    }
                }
            }
        }
        for (Func func : funcs) {
            for (Func callee : func.calls) {
                callee.called |= callee != func;
            }
        }
        for (Func func : funcs) {
            func.type = func.f[6].isEmpty() ? "U" : reaches(func, func, new ArrayList<Func>()) ? "R"
                      : func.pointerCall ? "I" : "N";
        }
        int roots = 0;
        for (Func func : funcs) {
            if (!func.called) {
                print(func, Integer.toString(++roots), new ArrayList<Func>());
            }
        }
        String name = stc.getFileName().toString();
        Path stk = stc.resolveSibling(name.replaceFirst("\\.stc$", "") + ".stk");
        try {
            Files.write(stk, out);
        } catch (IOException e) {
            fail(stk + ": cannot write");
        }
    }

    static Func lookup(Path module, String name, String label) {
        Func func = byName.get(name);
        if (func == null || (label != null && !func.f[1].equals(label))) {
            fail(module + ": function " + name + " is not defined");
        }
        return func;
    }

    // true where `to` is reached from `from` through one or more calls
    static boolean reaches(Func from, Func to, List<Func> seen) {
        for (Func callee : from.calls) {
            if (callee == to) {
                return true;
            }
            if (!seen.contains(callee)) {
                seen.add(callee);
                if (reaches(callee, to, seen)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Integer size(Func func) {
        if (!func.sized) {
            func.sized = true;
            if (func.type.equals("U") || func.type.equals("R")) {
                String given = givenSizes.get(func.f[0] + "," + func.f[1] + "," + func.f[2]);
                func.size = (given == null || given.isEmpty()) ? null : Integer.valueOf(given);
            } else {
                int max = 0;
                for (Func callee : func.calls) {
                    Integer s = size(callee);
                    max = Math.max(max, s == null ? 0 : s);
                }
                func.size = Integer.parseInt(func.f[6]) + max;
            }
        }
        return func.size;
    }

    static void print(Func func, String nest, List<Func> path) {
        Integer size = size(func);
        String[] f = func.f;
        out.add("FUNC," + f[0] + "," + f[1] + "," + f[2] + "," + f[3] + "," + f[4] + "," + f[5] + ","
                + (size == null ? "" : size) + "," + f[7] + "," + func.type + "," + nest);
        path.add(func);
        int place = 0;
        for (Func callee : func.calls) {
            if (!path.contains(callee)) {
                print(callee, nest + "-" + (++place), path);
            }
        }
        path.remove(path.size() - 1);
    }

    static List<String> read(Path file) {
        try {
            return Files.readAllLines(file);
        } catch (IOException e) {
            fail("cannot read " + file);
            return null;
        }
    }

    static void fail(String message) {
        System.err.println("stk: " + message);
        System.exit(1);
    }
}
