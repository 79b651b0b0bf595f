package pl.droidsonroids.gif;

public final class R {

    /**
     * Each prefixed constant is an index into the array with the same prefix. For example,
     * GifView_loopCount = 1 selects GifView[1].
     */
    public static final class styleable {
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation;
        public static final int GifView_loopCount;
        public static final int[] GifTextureView;
        public static final int[] GifView;

        static {
            // Because these are assigned in a static block, they are not compile-time constants
            // and are read at runtime, not inlined.
            GifView_freezesAnimation = 0;
            GifView_loopCount = 1;
            GifTextureView = new int[]{2130968744, 2130968765};
            GifView = new int[]{2130968742, 2130968847};
        }
    }
}
