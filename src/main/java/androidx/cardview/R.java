package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {

        private attr() {
        }

        public static final int cardBackgroundColor = 0x7f04007c;
        public static final int cardCornerRadius = 0x7f04007d;
        public static final int cardElevation = 0x7f04007e;
        public static final int cardMaxElevation = 0x7f040080;
        public static final int cardPreventCornerOverlap = 0x7f040081;
        public static final int cardUseCompatPadding = 0x7f040082;
        public static final int contentPadding = 0x7f0400d7;
        public static final int contentPaddingBottom = 0x7f0400d8;
        public static final int contentPaddingLeft = 0x7f0400d9;
        public static final int contentPaddingRight = 0x7f0400da;
        public static final int contentPaddingTop = 0x7f0400db;
        public static final int cardViewStyle = 0x7f040083;
    }

    public static final class color {

        private color() {
        }

        public static final int cardview_dark_background = 0x7f06003a;
        public static final int cardview_light_background = 0x7f06003b;
        public static final int cardview_shadow_end_color = 0x7f06003c;
        public static final int cardview_shadow_start_color = 0x7f06003d;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 0x7f07005a;
        public static final int cardview_default_elevation = 0x7f07005b;
        public static final int cardview_default_radius = 0x7f07005c;
    }

    public static final class style {

        private style() {
        }

        public static final int Base_CardView = 0x7f120010;
        public static final int CardView = 0x7f1200e3;
        public static final int CardView_Dark = 0x7f1200e4;
        public static final int CardView_Light = 0x7f1200e5;
    }

    public static final class styleable {

        /**
         * Attributes that can be used with a CardView.
         *
         * @see #CardView_android_minHeight
         * @see #CardView_android_minWidth
         * @see #CardView_cardBackgroundColor
         * @see #CardView_cardCornerRadius
         * @see #CardView_cardElevation
         * @see #CardView_cardMaxElevation
         * @see #CardView_cardPreventCornerOverlap
         * @see #CardView_cardUseCompatPadding
         * @see #CardView_contentPadding
         * @see #CardView_contentPaddingBottom
         * @see #CardView_contentPaddingLeft
         * @see #CardView_contentPaddingRight
         * @see #CardView_contentPaddingTop
         */
        public static final int[] CardView = {
                0x0101013f, 0x01010140, 0x7f04007c, 0x7f04007d,
                0x7f04007e, 0x7f040080, 0x7f040081, 0x7f040082,
                0x7f0400d7, 0x7f0400d8, 0x7f0400d9, 0x7f0400da,
                0x7f0400db
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minHeight
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr name android:minWidth
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardElevation = 4;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * <p>This symbol is the offset where the {@link R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPadding = 8;
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * <p>This symbol is the offset where the {@link R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         */
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}
