package io.quamedor.materialfabloading;

public final class R {
    public static final class color {
        public static final int material_blue_500=0x7f0c0046;
    }
    public static final class dimen {
        public static final int fab_elevation_lollipop=0x7f09007d;
        public static final int fab_scroll_threshold=0x7f09007e;
        public static final int fab_shadow_size=0x7f09007f;
        public static final int fab_size_mini=0x7f090080;
        public static final int fab_size_normal=0x7f090081;
    }
    public static final class drawable {
        public static final int fab_shadow=0x7f020145;
        public static final int fab_shadow_mini=0x7f020146;
    }
    public static final class id {
        public static final int mini=0x7f0d0031;
        public static final int normal=0x7f0d001a;
    }
    public static final class string {
        public static final int app_name=0x7f07006b;
        public static final int define_FloatingActionButton=0x7f070211;
        public static final int library_FloatingActionButton_author=0x7f070237;
        public static final int library_FloatingActionButton_authorWebsite=0x7f070238;
        public static final int library_FloatingActionButton_isOpenSource=0x7f070239;
        public static final int library_FloatingActionButton_libraryDescription=0x7f07023a;
        public static final int library_FloatingActionButton_libraryName=0x7f07023b;
        public static final int library_FloatingActionButton_libraryVersion=0x7f07023c;
        public static final int library_FloatingActionButton_libraryWebsite=0x7f07023d;
        public static final int library_FloatingActionButton_licenseId=0x7f07023e;
        public static final int library_FloatingActionButton_repositoryLink=0x7f07023f;
    }
    public static final class attr {
        public static final int fab_colorDisabled=0x7f0100ef;
        public static final int fab_colorNormal=0x7f0100ed;
        public static final int fab_colorPressed=0x7f0100ec;
        public static final int fab_colorRipple=0x7f0100ee;
        public static final int fab_shadow=0x7f0100f0;
        public static final int fab_type=0x7f0100f1;
        public static final int mfl_duration=0x7f010108;
        public static final int mfl_onclickLoading=0x7f010107;
        public static final int mfl_repeat=0x7f010109;
    }
    public static final class styleable {
        /** Attributes that can be used with a FloatingActionButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorDisabled io.quamedor.materialfabloading:fab_colorDisabled}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorNormal io.quamedor.materialfabloading:fab_colorNormal}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorPressed io.quamedor.materialfabloading:fab_colorPressed}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_colorRipple io.quamedor.materialfabloading:fab_colorRipple}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_shadow io.quamedor.materialfabloading:fab_shadow}</code></td><td></td></tr>
           <tr><td><code>{@link #FloatingActionButton_fab_type io.quamedor.materialfabloading:fab_type}</code></td><td></td></tr>
           </table>
           @see #FloatingActionButton_fab_colorDisabled
           @see #FloatingActionButton_fab_colorNormal
           @see #FloatingActionButton_fab_colorPressed
           @see #FloatingActionButton_fab_colorRipple
           @see #FloatingActionButton_fab_shadow
           @see #FloatingActionButton_fab_type
         */
        public static final int[] FloatingActionButton = {
            0x7f0100ec, 0x7f0100ed, 0x7f0100ee, 0x7f0100ef,
            0x7f0100f0, 0x7f0100f1
        };
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#fab_colorDisabled}
          attribute's value can be found in the {@link #FloatingActionButton} array.
          */
        public static final int FloatingActionButton_fab_colorDisabled = 3;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#fab_colorNormal}
          attribute's value can be found in the {@link #FloatingActionButton} array.
          */
        public static final int FloatingActionButton_fab_colorNormal = 1;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#fab_colorPressed}
          attribute's value can be found in the {@link #FloatingActionButton} array.
          */
        public static final int FloatingActionButton_fab_colorPressed = 0;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#fab_colorRipple}
          attribute's value can be found in the {@link #FloatingActionButton} array.
          */
        public static final int FloatingActionButton_fab_colorRipple = 2;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#fab_shadow}
          attribute's value can be found in the {@link #FloatingActionButton} array.
          */
        public static final int FloatingActionButton_fab_shadow = 4;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#fab_type}
          attribute's value can be found in the {@link #FloatingActionButton} array.
          */
        public static final int FloatingActionButton_fab_type = 5;
        /** Attributes that can be used with a LoadingView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingView_mfl_duration io.quamedor.materialfabloading:mfl_duration}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingView_mfl_onclickLoading io.quamedor.materialfabloading:mfl_onclickLoading}</code></td><td></td></tr>
           <tr><td><code>{@link #LoadingView_mfl_repeat io.quamedor.materialfabloading:mfl_repeat}</code></td><td></td></tr>
           </table>
           @see #LoadingView_mfl_duration
           @see #LoadingView_mfl_onclickLoading
           @see #LoadingView_mfl_repeat
         */
        public static final int[] LoadingView = {
            0x7f010107, 0x7f010108, 0x7f010109
        };
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#mfl_duration}
          attribute's value can be found in the {@link #LoadingView} array.
          */
        public static final int LoadingView_mfl_duration = 1;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#mfl_onclickLoading}
          attribute's value can be found in the {@link #LoadingView} array.
          */
        public static final int LoadingView_mfl_onclickLoading = 0;
        /**
          <p>This symbol is the offset where the {@link io.quamedor.materialfabloading.R.attr#mfl_repeat}
          attribute's value can be found in the {@link #LoadingView} array.
          */
        public static final int LoadingView_mfl_repeat = 2;
    };
}
