// Part of the stand-in host: does what Mixin does for the mod's mixin config, plainly. The stand-in
// targets call head() at the start of a method and redirect() in place of a call; the handlers of
// the mod's mixins run there as Mixin would run them. A non-static handler is copied into a static
// method whose first parameter is the target object, which is what "this" is once Mixin merges it.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private record Handler(String target, List<String> methods, String at, String invoke, boolean cancellable, Method method) {}

    private static final List<Handler> HANDLERS = new ArrayList<>();

    private Mixins() {}

    /** Reads a mixin config from the classpath and prepares every handler of its mixins. */
    public static void apply(String config) {
        JsonObject json;
        try (InputStream in = Objects.requireNonNull(Mixins.class.getClassLoader().getResourceAsStream(config), config)) {
            json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String pkg = json.get("package").getAsString();
        // Entries under client and server are all loaded here, whatever the side, while Mixin
        // applies the client list only on a client and the server list only on a dedicated server.
        for (String list : new String[] {"mixins", "client", "server"})
            if (json.has(list))
                for (JsonElement name : json.getAsJsonArray(list)) load(pkg + "." + name.getAsString());
    }

    private static void load(String mixin) {
        ClassNode node = new ClassNode();
        try (InputStream in = Mixins.class.getClassLoader().getResourceAsStream(mixin.replace('.', '/') + ".class")) {
            new ClassReader(Objects.requireNonNull(in, mixin)).accept(node, ClassReader.EXPAND_FRAMES);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Type target = (Type) ((List<?>) value(annotation(node.invisibleAnnotations, "Mixin"), "value")).get(0);
        for (MethodNode m : node.methods) {
            AnnotationNode inject = annotation(m.visibleAnnotations, "Inject");
            AnnotationNode redirect = annotation(m.visibleAnnotations, "Redirect");
            AnnotationNode a = inject != null ? inject : redirect;
            if (a == null) continue;
            Object atv = value(a, "at");
            AnnotationNode at = (AnnotationNode) (atv instanceof List<?> l ? l.get(0) : atv);
            List<String> methods = new ArrayList<>();
            for (Object name : (List<?>) value(a, "method")) methods.add((String) name);
            // Only this one method is copied into a hidden class, while Mixin merges the whole
            // mixin into the target. Any reference the handler makes to the mixin's own fields or
            // other methods still points at the mixin class here.
            Method method = (m.access & Opcodes.ACC_STATIC) != 0 ? declared(mixin, m.name) : copy(node, m, target);
            method.setAccessible(true);
            HANDLERS.add(new Handler(target.getClassName(), methods, (String) value(at, "value"),
                    (String) value(at, "target"), Boolean.TRUE.equals(value(a, "cancellable")), method));
        }
    }

    /** Runs the HEAD injections of a target method; true when one cancelled it. */
    public static boolean head(Class<?> target, String method, Object self, Object... args) {
        // Every callback is made cancellable here, whatever the handler's cancellable flag,
        // whereas Mixin's CallbackInfo throws when a handler not marked cancellable calls
        // cancel().
        CallbackInfo ci = new CallbackInfo(method, true);
        for (Handler h : HANDLERS)
            if (h.target().equals(target.getName()) && h.methods().contains(method) && "HEAD".equals(h.at())) {
                invoke(h, self, args, ci);
                if (ci.isCancelled()) return true;
            }
        return false;
    }

    /** Runs the redirect of the call named by invoke inside a target method, or the call itself. */
    public static void redirect(Class<?> target, String method, String invoke, Runnable call, Object... args) {
        for (Handler h : HANDLERS)
            if (h.target().equals(target.getName()) && h.methods().contains(method) && invoke.equals(h.invoke())) {
                invoke(h, null, args, null);
                return;
            }
        call.run();
    }

    private static void invoke(Handler h, Object self, Object[] args, CallbackInfo ci) {
        List<Object> all = new ArrayList<>();
        if (!java.lang.reflect.Modifier.isStatic(h.method().getModifiers()) || self != null) all.add(self);
        all.addAll(List.of(args));
        if (ci != null) all.add(ci);
        try {
            h.method().invoke(null, all.toArray());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> list, String name) {
        if (list != null)
            for (AnnotationNode a : list)
                if (a.desc.endsWith("/" + name + ";")) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String name) {
        if (a.values != null)
            for (int i = 0; i < a.values.size(); i += 2)
                if (a.values.get(i).equals(name)) return a.values.get(i + 1);
        return null;
    }

    private static Method declared(String owner, String name) {
        try {
            for (Method m : Class.forName(owner).getDeclaredMethods())
                if (m.getName().equals(name)) return m;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No handler " + name + " in " + owner);
    }

    /** The handler as a public static method of a new class, the target object first. */
    private static Method copy(ClassNode mixin, MethodNode m, Type target) {
        String self = target.getInternalName();
        m.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
        m.desc = "(L" + self + ";" + m.desc.substring(1);
        m.localVariables = null;
        m.invisibleAnnotations = null;
        m.visibleAnnotations = null;
        for (var insn : m.instructions)
            if (insn instanceof FrameNode frame) {
                if (frame.local != null) frame.local.replaceAll(t -> mixin.name.equals(t) ? self : t);
                if (frame.stack != null) frame.stack.replaceAll(t -> mixin.name.equals(t) ? self : t);
            }
        ClassNode copy = new ClassNode();
        copy.version = Opcodes.V17;
        copy.access = Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL;
        copy.name = "host/Handler";
        copy.superName = "java/lang/Object";
        copy.methods.add(m);
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        copy.accept(writer);
        try {
            Class<?> type = MethodHandles.lookup().defineHiddenClass(writer.toByteArray(), true).lookupClass();
            return declared(type, m.name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Method declared(Class<?> type, String name) {
        for (Method m : type.getDeclaredMethods())
            if (m.getName().equals(name)) return m;
        throw new IllegalStateException("No handler " + name);
    }
}
