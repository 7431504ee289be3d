package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int fastScrollEnabled = 2130969047;
        public static final int fastScrollHorizontalThumbDrawable = 2130969048;
        public static final int fastScrollHorizontalTrackDrawable = 2130969049;
        public static final int fastScrollVerticalThumbDrawable = 2130969050;
        public static final int fastScrollVerticalTrackDrawable = 2130969051;
        public static final int layoutManager = 2130969204;
        public static final int reverseLayout = 2130969529;
        public static final int spanCount = 2130969601;
        public static final int stackFromEnd = 2130969612;

        public static final int recyclerViewStyle = 2130969521;
    }

    public static final class dimen {
        private dimen() {}
        public static final int fastscroll_default_thickness = 2131165382;
        public static final int fastscroll_margin = 2131165383;
        public static final int fastscroll_minimum_range = 2131165384;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165396;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165397;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165398;
    }

    public static final class id {
        private id() {}
        public static final int item_touch_helper_previous_elevation = 2131362146;
    }

    public static final class styleable {
        private styleable() {}

        /** Attributes that can be used with a RecyclerView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #RecyclerView_android_clipToPadding android:clipToPadding}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_android_descendantFocusability android:descendantFocusability}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_fastScrollEnabled androidx.recyclerview:fastScrollEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_fastScrollHorizontalThumbDrawable androidx.recyclerview:fastScrollHorizontalThumbDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_fastScrollHorizontalTrackDrawable androidx.recyclerview:fastScrollHorizontalTrackDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_fastScrollVerticalThumbDrawable androidx.recyclerview:fastScrollVerticalThumbDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_fastScrollVerticalTrackDrawable androidx.recyclerview:fastScrollVerticalTrackDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_layoutManager androidx.recyclerview:layoutManager}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_reverseLayout androidx.recyclerview:reverseLayout}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_spanCount androidx.recyclerview:spanCount}</code></td><td></td></tr>
         * <tr><td><code>{@link #RecyclerView_stackFromEnd androidx.recyclerview:stackFromEnd}</code></td><td></td></tr>
         * </table>
         * @see #RecyclerView_android_clipToPadding
         * @see #RecyclerView_android_descendantFocusability
         * @see #RecyclerView_android_orientation
         * @see #RecyclerView_fastScrollEnabled
         * @see #RecyclerView_fastScrollHorizontalThumbDrawable
         * @see #RecyclerView_fastScrollHorizontalTrackDrawable
         * @see #RecyclerView_fastScrollVerticalThumbDrawable
         * @see #RecyclerView_fastScrollVerticalTrackDrawable
         * @see #RecyclerView_layoutManager
         * @see #RecyclerView_reverseLayout
         * @see #RecyclerView_spanCount
         * @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {
                android.R.attr.orientation, android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability, R.attr.fastScrollEnabled,
                R.attr.fastScrollHorizontalThumbDrawable, R.attr.fastScrollHorizontalTrackDrawable,
                R.attr.fastScrollVerticalThumbDrawable, R.attr.fastScrollVerticalTrackDrawable,
                R.attr.layoutManager, R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#clipToPadding}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:clipToPadding
         */
        public static final int RecyclerView_android_clipToPadding = 1;
        /** <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:descendantFocusability
         */
        public static final int RecyclerView_android_descendantFocusability = 2;
        /** <p>This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /** <p>This symbol is the offset where the {@link R.attr#fastScrollEnabled}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:fastScrollEnabled
         */
        public static final int RecyclerView_fastScrollEnabled = 3;
        /** <p>This symbol is the offset where the {@link R.attr#fastScrollHorizontalThumbDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:fastScrollHorizontalThumbDrawable
         */
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        /** <p>This symbol is the offset where the {@link R.attr#fastScrollHorizontalTrackDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:fastScrollHorizontalTrackDrawable
         */
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        /** <p>This symbol is the offset where the {@link R.attr#fastScrollVerticalThumbDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:fastScrollVerticalThumbDrawable
         */
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        /** <p>This symbol is the offset where the {@link R.attr#fastScrollVerticalTrackDrawable}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:fastScrollVerticalTrackDrawable
         */
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        /** <p>This symbol is the offset where the {@link R.attr#layoutManager}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:layoutManager
         */
        public static final int RecyclerView_layoutManager = 8;
        /** <p>This symbol is the offset where the {@link R.attr#reverseLayout}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:reverseLayout
         */
        public static final int RecyclerView_reverseLayout = 9;
        /** <p>This symbol is the offset where the {@link R.attr#spanCount}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:spanCount
         */
        public static final int RecyclerView_spanCount = 10;
        /** <p>This symbol is the offset where the {@link R.attr#stackFromEnd}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name androidx.recyclerview:stackFromEnd
         */
        public static final int RecyclerView_stackFromEnd = 11;
    }
}
