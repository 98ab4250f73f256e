/* Stand-in for Minecraft Forge 1.18.2's event bus implementation. */
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** One listener; type is null for a consumer whose parameter type is learnt on first contact. */
    private record Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> call,
            Set<Class<?>> refused) {
        Listener(EventPriority priority, boolean receiveCancelled, Class<?> type, Consumer<Event> call) {
            this(priority, receiveCancelled, type, call, ConcurrentHashMap.newKeySet());
        }
    }

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method m : owner.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // Forge throws on a @SubscribeEvent method with the wrong staticness or parameter
            // count; this stub skips it.
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], event -> {
                try {
                    m.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error err) throw err;
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // Forge works out the consumer's event type when it is added; here the type is null and is
        // found during post.
        add(new Listener(EventPriority.NORMAL, false, null, (Consumer<Event>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> listener) {
        add(new Listener(priority, receiveCancelled, eventType, (Consumer<Event>) listener));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(Listener::priority)); // stable: same priority keeps registration order
    }

    @Override
    public boolean post(Event event) {
        List<Listener> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        for (Listener l : now) {
            if (event.isCanceled() && !l.receiveCancelled()) continue;
            if (l.type() != null) {
                if (l.type().isInstance(event)) l.call().accept(event);
            } else if (!l.refused().contains(event.getClass())) {
                feed(l, event);
            }
        }
        return event.isCanceled();
    }

    /**
     * A plain consumer carries no parameter type at run time, so it is handed every event; a cast
     * failing at its very entry (no frame of the listener's own code) means the event is not its type.
     */
    private static void feed(Listener l, Event event) {
        try {
            l.call().accept(event);
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            int i = 0;
            while (i < trace.length && trace[i].getClassName().contains("$$Lambda")) i++;
            boolean atEntry = i < trace.length && trace[i].getClassName().equals(EventBus.class.getName())
                    && trace[i].getMethodName().equals("feed");
            if (!atEntry) throw e;
            l.refused().add(event.getClass());
        }
    }
}
