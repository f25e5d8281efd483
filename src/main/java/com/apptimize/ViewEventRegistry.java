/*
 * Keeps Binding objects in a two-level map from view class name to binding name, and resolves them
 * for a view by walking up its class hierarchy. register stores a binding under the class of its
 * accessor. registerAndBind also looks up the accessor's method and hooks it through RuntimeHooks
 * with a BindingHook built from the listener. setListener must be called before binding, because
 * attachMethod skips hooking when no listener is set. collectForView serializes the bindings that
 * apply to a view, from its own class up through its superclasses, into a JSONArray.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewEventRegistry {
    public final static String TAG;
    /**
     * The outer key is the fully qualified name from Class.getName and the inner key is the
     * binding name; a later binding with the same pair replaces the earlier one.
     */
    private final Map<String, Map<String,Binding<?, ?, ?>>> viewHandlers;
    private ViewTrackerFactory listener;

    public ViewEventRegistry() {
        this.viewHandlers = new HashMap<String, Map<String,Binding<?, ?, ?>>>();
    }

    /**
     * Only warns: a binding whose target type is a Drawable or ImageSource, but whose name
     * ImageLoader does not report as a supported scheme, is still registered.
     */
    private static void checkSupportedType(Binding<?, ?, ?> h) {
        Class propType = h.getConverter().getTargetType();
        boolean image = (Drawable.class.isAssignableFrom(propType) ||
                ImageSource.class.isAssignableFrom(propType));
        if (image && !ImageLoader.isSupportedScheme(h.getName())) {
            Logger.warn(TAG, messages[3] + h.getName() + messages[4]);
        }
    }

    public Binding register(Binding<?, ?, ?> handler) {
        boolean modeEnabled = BindingMode.enabled;
        String viewClassName = handler.getAccessor().getViewClass().getName();
        checkSupportedType(handler);

        // Creates the inner map the first time a class name is used.
        if (!viewHandlers.containsKey(viewClassName)) {
            viewHandlers.put(viewClassName, new HashMap<String, Binding<?, ?, ?>>());
        }
        viewHandlers.get(viewClassName).put(handler.getName(), handler);
        if (modeEnabled) {
            BaseTask.toggled = !BaseTask.toggled;
        }
        return handler;
    }

    /**
     * A null method is logged and nothing is hooked. With a listener, the method is hooked and
     * stored on the binding, and the warning is then reached only when BindingMode.enabled is
     * true; without a listener the warning is always logged.
     */
    private void attachMethod(Binding<?, ?, ?> h, Method m) {
        if (m == null) {
            Logger.notice(TAG, messages[5] + h);
            return;
        }
        if (listener != null) {
            RuntimeHooks.addListenerIfActive(m, new BindingHook(this.listener, h, m));
            h.setMethod(m);
            if (!BindingMode.enabled) return;
        }
        Logger.warn(TAG, messages[6]);
    }

    public <S,T,V> Binding<S, T, V> registerAndBind(Binding<S,T,V> h) {
        register(h);
        try {
            // getMethod can throw NoSuchMethodException; the binding stays registered even then,
            // only without a hooked method.
            attachMethod(h, h.getAccessor().getMethod());
        } catch (NoSuchMethodException e) {
            Logger.errorWithCause(TAG, messages[7] + h.getName(), e);
        }
        return h;
    }

    public void bindMethod(Binding<?, ?, ?> h, Method m) {
        attachMethod(h, m);
    }

    public Binding<?, ?, ?> findHandler(Object sender, String event) {
        return findHandlerInHierarchy(sender.getClass(), event);
    }

    /**
     * Returns the binding from the most specific class that defines the event, so a subclass
     * binding hides a superclass one; returns null once the walk passes Object, whose superclass
     * is null.
     */
    private Binding<?, ?, ?> findHandlerInHierarchy(Class<?> viewClazz, String event) {
        if (viewClazz == null) return null;

        Map<String, Binding<?, ?, ?>> eventHandlers = viewHandlers.get(viewClazz.getName());
        if (eventHandlers != null && eventHandlers.containsKey(event)) {
            return eventHandlers.get(event);
        } else {
            return findHandlerInHierarchy(viewClazz.getSuperclass(), event);
        }
    }

    public JSONArray collectForView(View view) {
        boolean modeEnabled = BindingMode.enabled;
        Class viewClazz = view.getClass();
        JSONArray result = new JSONArray();

        // On the usual path every class from the view's own up to Object is visited, and a binding
        // whose toJson returns null is logged and left out.
        while (viewClazz != null) {
            Map<String, Binding<?, ?, ?>> map = viewHandlers.get(viewClazz.getName());
            if (map != null || modeEnabled) {
                for (Binding<?, ?, ?> h : map.values()) {
                    try {
                        JSONObject j = h.toJson(view);
                        if (j == null) {
                            Logger.verbose(TAG, String.format(messages[2], h.getName(), view));
                            if (!modeEnabled) continue;
                        }
                        result.put(j);
                    } catch (JSONException e) {
                        Logger.warnWithCause(TAG, String.format(messages[1], h.getName(), view),
                                e);
                    } catch (GuardException e) {
                        // LockGuardException failures are logged only when
                        // BuildSwitches.logAllGuardFailures or the mode flag is set; every other
                        // GuardException is always logged.
                        if (!(e instanceof LockGuardException) || BuildSwitches.logAllGuardFailures || modeEnabled) {
                            Logger.logException(TAG, String.format(messages[0], h.getName(), view),
                                    e);
                        }
                    }
                    if (modeEnabled) break;
                }
            }
            viewClazz = viewClazz.getSuperclass();
            if (modeEnabled) break;
        }

        return result;
    }

    public void setListener(ViewTrackerFactory listener) {
        this.listener = listener;
    }

    private final static String[] messages;

    static {
        // Decodes the XOR-obfuscated string table
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int length = chars.length;
            int index = 0;
            // Each character is XORed with a key picked by its index modulo 5; an empty entry
            // skips the loop.
            if (length > 0) do {
                int key;
                switch (index % 5) {
                    case 0: key = 82; break;
                    case 1: key = 61; break;
                    case 2: key = 28; break;
                    case 3: key = 107; break;
                    default: key = 118; break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < length);
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
        // TAG is set after the messages table, in the same block.
        TAG = ViewEventRegistry.class.getSimpleName();
    }
}
