/*
 * Task that builds an indexed view path from a fragment's class and a position, then applies the
 * tracker's config store to the style listener given for that fragment. NodeEventListener creates
 * it when a position event arrives for an object that has a cached listener, and hands it to the
 * dispatcher.
 */
package com.apptimize;

class FragmentEventRunnable extends BaseTask {
    final Object fragment;
    /**
     * Position passed in from onPosition; it is boxed and used as the index of the built path.
     */
    final int pos;
    final NodeEventListener listener;
    final StyleListener rootNode;
    /**
     * Path-segment name passed to PathBuilder.buildIndexed, built once in the static block.
     */
    private static final String eventName;

    // Decodes the obfuscated string constant
    static {
        char[] decoded = "".toCharArray();
        int index = 0;
        if (decoded.length > 0) do {
            int key;
            // Each character is XORed with one of five keys that repeat by index mod 5.
            switch (index % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 29;
                    break;
            }
            decoded[index] = (char) (decoded[index] ^ key);
            index++;
        } while (index < decoded.length);
        eventName = new String(decoded).intern();
    }

    FragmentEventRunnable(NodeEventListener listener, Object fragment, int pos, StyleListener rootNode) {
        this.listener = listener;
        this.fragment = fragment;
        this.pos = pos;
        this.rootNode = rootNode;
    }

    @Override
    public void run() {
        // The path uses the runtime class of the fragment, so two fragments of different
        // subclasses get different paths even at the same position.
        final ViewDescriptor path = PathBuilder.buildIndexed(eventName, this.fragment.getClass(), null, Integer.valueOf(this.pos));
        // The config comes from the listener's tracker, which is the same store that
        // ConfigApplyRunnable writes.
        this.rootNode.apply(path, this.listener.tracker.configStore);
    }
}
