// Stand-in for the Firebase Realtime Database client: the in-memory tree shared by the JVM and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
final class Tree {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final List<Reg> regs = new ArrayList<>();
    private static final Random random = new Random();
    /** Nodes are never changed once built: a write copies the maps along its path. */
    private static volatile Object root = initial();
    private static long lastPush;

    private static final class Reg {
        final Query q;
        final Object l;
        Object last;
        volatile boolean active = true;

        Reg(Query q, Object l) {
            this.q = q;
            this.l = l;
        }
    }

    private static Object initial() {
        return toTree(Collections.singletonMap(".info", Collections.singletonMap("connected", true)));
    }

    static String[] path(String s) {
        return Arrays.stream(s.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
    }

    static String key(String[] p) {
        return p.length == 0 ? null : p[p.length - 1];
    }

    static Object get(String[] p) {
        Object n = root;
        for (String s : p) n = child(n, s);
        return n;
    }

    static Map<String, Object> children(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : Collections.emptyMap();
    }

    private static Object child(Object v, String k) {
        return children(v).get(k);
    }

    static synchronized void set(String[] p, Object value) {
        root = with(root, p, 0, toTree(value));
        for (Reg r : regs) {
            Object v = view(r.q);
            if (!Objects.equals(v, r.last)) {
                fire(r, r.last, v);
                r.last = v;
            }
        }
    }

    private static Object with(Object node, String[] p, int i, Object v) {
        if (i == p.length) return v;
        TreeMap<String, Object> m = new TreeMap<>(children(node));
        Object c = with(m.get(p[i]), p, i + 1, v);
        if (c == null) m.remove(p[i]);
        else m.put(p[i], c);
        return m.isEmpty() ? null : m;
    }

    /** The query's data: the node, or its children filtered by equalTo and ordered by orderByChild. */
    private static Object view(Query q) {
        Object v = get(q.path);
        if (q.orderBy == null || !(v instanceof Map)) return v;
        List<Map.Entry<String, Object>> es = new ArrayList<>();
        for (Map.Entry<String, Object> e : children(v).entrySet())
            if (q.equal == null || q.equal.equals(child(e.getValue(), q.orderBy))) es.add(e);
        es.sort((a, b) -> {
            int c = compare(child(a.getValue(), q.orderBy), child(b.getValue(), q.orderBy));
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : es) m.put(e.getKey(), e.getValue());
        return m.isEmpty() ? null : m;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }

    private static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0 || a == null || a instanceof Map) return r;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable<Object>) a).compareTo(b);
    }

    static synchronized void listen(Query q, Object l) {
        Reg r = new Reg(q, l);
        r.last = view(q);
        regs.add(r);
        fire(r, null, r.last);
    }

    static synchronized void once(Query q, ValueEventListener l) {
        fire(new Reg(q, l), null, view(q));
    }

    static synchronized void remove(Query q, Object l) {
        for (Reg r : new ArrayList<>(regs))
            if (r.l == l && Arrays.equals(r.q.path, q.path)) {
                r.active = false;
                regs.remove(r);
            }
    }

    /** Empties the tree; listeners stay attached and take the empty tree as what they last saw. */
    static synchronized void clear() {
        root = initial();
        for (Reg r : regs) r.last = view(r.q);
    }

    private static void fire(Reg r, Object old, Object now) {
        if (r.l instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(key(r.q.path), now);
            post(r, () -> ((ValueEventListener) r.l).onDataChange(s));
            return;
        }
        ChildEventListener l = (ChildEventListener) r.l;
        Map<String, Object> o = children(old), n = children(now);
        for (Map.Entry<String, Object> e : o.entrySet())
            if (!n.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                post(r, () -> l.onChildRemoved(s));
            }
        String prev = null;
        for (Map.Entry<String, Object> e : n.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            String p = prev;
            if (!o.containsKey(e.getKey())) post(r, () -> l.onChildAdded(s, p));
            else if (!e.getValue().equals(o.get(e.getKey()))) post(r, () -> l.onChildChanged(s, p));
            prev = e.getKey();
        }
    }

    private static void post(Reg r, Runnable run) {
        post(() -> {
            if (r.active) run.run();
        });
    }

    private static void post(Runnable run) {
        new Handler(Looper.getMainLooper()).post(run);
    }

    static void transaction(String[] p, Transaction.Handler h) {
        post(() -> {
            DatabaseError error = null;
            synchronized (Tree.class) {
                MutableData d = new MutableData(get(p));
                try {
                    set(p, h.doTransaction(d).data.value);
                } catch (RuntimeException ex) {
                    error = new DatabaseError(ex.toString());
                }
            }
            h.onComplete(error, error == null, new DataSnapshot(key(p), get(p)));
        });
    }

    /** 20 characters that sort in the order they were made: 10 from the clock and a counter, 10 random. */
    static synchronized String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() << 12, lastPush + 1);
        StringBuilder b = new StringBuilder();
        for (int i = 54; i >= 0; i -= 6) b.append(PUSH_CHARS.charAt((int) (lastPush >>> i) & 63));
        for (int i = 0; i < 10; i++) b.append(PUSH_CHARS.charAt(random.nextInt(64)));
        return b.toString();
    }

    /** A written value as stored: numbers as Long (Double when not integral), maps and beans as sorted maps, null or empty removes. */
    static Object toTree(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (!(v instanceof Double || v instanceof Float)) return ((Number) v).longValue();
            double d = ((Number) v).doubleValue();
            return d == (long) d ? (Object) (long) d : (Object) d;
        }
        if (!(v instanceof Map)) return toTree(bean(v));
        Map<String, Object> in = (Map<String, Object>) v;
        if (in.containsKey(".sv")) return System.currentTimeMillis();
        TreeMap<String, Object> m = new TreeMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) {
            Object c = toTree(e.getValue());
            if (c != null) m.put(e.getKey(), c);
        }
        return m.isEmpty() ? null : m;
    }

    private static Map<String, Object> bean(Object v) {
        Map<String, Object> m = new HashMap<>();
        try {
            for (Field f : v.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers())) m.put(f.getName(), f.get(v));
            for (Method g : v.getClass().getMethods()) {
                String n = g.getName();
                int k = n.startsWith("get") ? 3 : n.startsWith("is") && g.getReturnType() == boolean.class ? 2 : 0;
                if (k > 0 && n.length() > k && g.getParameterCount() == 0 && !Modifier.isStatic(g.getModifiers()) && g.getDeclaringClass() != Object.class)
                    m.put(Character.toLowerCase(n.charAt(k)) + n.substring(k + 1), g.invoke(v));
            }
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
        return m;
    }

    /** A stored value as the app sees it: nodes as new HashMaps. */
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children(v).entrySet()) m.put(e.getKey(), plain(e.getValue()));
        return m;
    }

    /** A stored value mapped onto a type: numbers, HashMaps of the type argument, or a bean through its setters or public fields. */
    static Object convert(Object v, Type t) {
        Class<?> c = (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
        if (v == null || c == Object.class) return plain(v);
        if (c == long.class || c == Long.class) return ((Number) v).longValue();
        if (c == int.class || c == Integer.class) return ((Number) v).intValue();
        if (c == double.class || c == Double.class) return ((Number) v).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) v).floatValue();
        if (!(v instanceof Map)) return v;
        try {
            if (Map.class.isAssignableFrom(c)) {
                Type vt = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[1] : Object.class;
                Map<String, Object> m = new HashMap<>();
                for (Map.Entry<String, Object> e : children(v).entrySet()) m.put(e.getKey(), convert(e.getValue(), vt));
                return m;
            }
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            Object o = k.newInstance();
            for (Map.Entry<String, Object> e : children(v).entrySet()) {
                String n = e.getKey(), s = "set" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
                Method setter = null;
                for (Method m : c.getMethods())
                    if (m.getName().equals(s) && m.getParameterCount() == 1) setter = m;
                if (setter != null) setter.invoke(o, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                else for (Field f : c.getFields())
                    if (f.getName().equals(n)) f.set(o, convert(e.getValue(), f.getGenericType()));
            }
            return o;
        } catch (ReflectiveOperationException ex) {
            throw new RuntimeException(ex);
        }
    }
}
