package com.landeto.common;

public final class R {
    private R() {
        // Prevents instantiation
    }

    public static final class attr {
        public static final int mhe_cpb_background_progressbar_color = 2130903889;
        public static final int mhe_cpb_background_progressbar_width = 2130903890;
        public static final int mhe_cpb_height = 2130903891;
        public static final int mhe_cpb_progress = 2130903892;
        public static final int mhe_cpb_progressbar_color = 2130903893;
        public static final int mhe_cpb_progressbar_width = 2130903894;
        public static final int mhe_cpb_stop_icon_color = 2130903895;
        public static final int mhe_cpb_stop_icon_content_description = 2130903896;
        public static final int mhe_cpb_stop_icon_drawable = 2130903897;
        public static final int mhe_cpb_stop_icon_margin = 2130903898;
        public static final int mhe_cpb_width = 2130903899;

        public static final int mhe_download_icon_color = 2130903900;
        public static final int mhe_download_icon_content_description = 2130903901;
        public static final int mhe_download_icon_drawable = 2130903902;
        public static final int mhe_download_icon_height = 2130903903;
        public static final int mhe_download_icon_padding = 2130903904;
        public static final int mhe_download_icon_width = 2130903905;
        public static final int mhe_download_initialState = 2130903906;
    }

    public static final class color {
        public static final int spec_c1=2131035014;
        public static final int spec_c10=2131035015;
        public static final int spec_c11=2131035016;
        public static final int spec_c12=2131035017;
        public static final int spec_c13=2131035018;
        public static final int spec_c14=2131035019;
        public static final int spec_c15=2131035021;
        public static final int spec_c16=2131035022;
        public static final int spec_c2=2131035023;
        public static final int spec_c3=2131035024;
        public static final int spec_c4=2131035025;
        public static final int spec_c5=2131035026;
        public static final int spec_c6=2131035027;
        public static final int spec_c7=2131035028;
        public static final int spec_c8=2131035029;
        public static final int spec_c9=2131035030;
    }

    public static final class dimen {
        public static final int default_cpb_height=2131099795;
        public static final int default_cpb_width=2131099796;
        public static final int default_download_icon_height=2131099797;
        public static final int default_download_icon_padding=2131099798;
        public static final int default_download_icon_width=2131099799;
        public static final int default_stop_icon_margin=2131099800;
        public static final int default_stroke_width=2131099801;
    }

    public static final class drawable {
        public static final int credits_icon_img =2131165415;
        public static final int ic_download =2131165451;
        public static final int ic_zoom_close =2131165474;
        public static final int stop_download_icon=2131165618;
    }

    public static final class id {
        public static final int COMPLETED=2131296259;
        public static final int NOT_STARTED=2131296263;
        public static final int PROCESSING=2131296265;
        public static final int credits_view =2131296516;
        public static final int imageFrame =2131296686;
        public static final int imageView =2131296687;


        public static final int mheDownloadViewCircularProgress=2131296808;
        public static final int mheDownloadViewImageView=2131296809;
        public static final int root_view=2131297004;
        public static final int transparent_block =2131297202;
        public static final int zoom_close_btn =2131297258;
    }

    public static final class integer {
        public static final int default_animation_time=2131361800;
    }

    public static final class layout {
        public static final int fragment_img_zoom=2131492975;
        public static final int layout_mhe_download_view=2131492986;
    }

    public static final class raw {
        public static final int test_raw=2131820558;
    }

    public static final class string {
        public static final int app_name=2131886195;
        public static final int close_zoom=2131886277;
        public static final int download_icon_default_text=2131886326;
        public static final int hint_zoomed_image_view=2131886427;

        public static final int review_dialog_body=2131886699;
        public static final int review_dialog_negative=2131886700;
        public static final int review_dialog_positive=2131886701;
        public static final int review_dialog_title_format=2131886702;
        public static final int stop_download_default_text=2131886733;
    }

    public static final class styleable {
        public static final int[] MheCircularProgressBar = { R.attr.mhe_cpb_background_progressbar_color
                , R.attr.mhe_cpb_background_progressbar_width
                , R.attr.mhe_cpb_height
                , R.attr.mhe_cpb_progress
                , R.attr.mhe_cpb_progressbar_color
                , R.attr.mhe_cpb_progressbar_width
                , R.attr.mhe_cpb_stop_icon_color
                , R.attr.mhe_cpb_stop_icon_content_description
                , R.attr.mhe_cpb_stop_icon_drawable
                , R.attr.mhe_cpb_stop_icon_margin
                , R.attr.mhe_cpb_width
        };

        public static final int MheCircularProgressBar_mhe_cpb_background_progressbar_color = 0x0000000;
        public static final int MheCircularProgressBar_mhe_cpb_background_progressbar_width = 0x00000001;
        public static final int MheCircularProgressBar_mhe_cpb_height = 0x00000002;
        public static final int MheCircularProgressBar_mhe_cpb_progress = 0x00000003;
        public static final int MheCircularProgressBar_mhe_cpb_progressbar_color = 0x00000004;
        public static final int MheCircularProgressBar_mhe_cpb_progressbar_width = 0x00000005;
        public static final int MheCircularProgressBar_mhe_cpb_stop_icon_color = 0x00000006;
        public static final int MheCircularProgressBar_mhe_cpb_stop_icon_content_description = 0x00000007;
        public static final int MheCircularProgressBar_mhe_cpb_stop_icon_drawable = 0x00000008;
        public static final int MheCircularProgressBar_mhe_cpb_stop_icon_margin = 0x00000009;
        public static final int MheCircularProgressBar_mhe_cpb_width = 0x0000000a;


        public static final int[] MheDownloadView = { R.attr.mhe_download_icon_color
                , R.attr.mhe_download_icon_content_description
                , R.attr.mhe_download_icon_drawable
                , R.attr.mhe_download_icon_height
                , R.attr.mhe_download_icon_padding
                , R.attr.mhe_download_icon_width
                , R.attr.mhe_download_initialState
        };

        public static final int MheDownloadView_mhe_download_icon_color = 0x0000000;
        public static final int MheDownloadView_mhe_download_icon_content_description = 0x00000001;
        public static final int MheDownloadView_mhe_download_icon_drawable = 0x00000002;
        public static final int MheDownloadView_mhe_download_icon_height = 0x00000003;
        public static final int MheDownloadView_mhe_download_icon_padding = 0x00000004;
        public static final int MheDownloadView_mhe_download_icon_width = 0x00000005;
        public static final int MheDownloadView_mhe_download_initialState = 0x00000006;
    }
}
