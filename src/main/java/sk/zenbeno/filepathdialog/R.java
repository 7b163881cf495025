package sk.zenbeno.filepathdialog;

public final class R {
    public static final class drawable {
        public static final int folder=0x7f020085;
        public static final int ic_action_search=0x7f020086;
        public static final int ic_launcher=0x7f020087;
    }
    public static final class id {
        public static final int Btn_Cancel=0x7f05004d;
        public static final int Btn_UpLevel=0x7f05004c;
        public static final int Btn_save=0x7f05004b;
        public static final int Etx_filename=0x7f05004a;
        public static final int Footer=0x7f050049;
        public static final int parentfolder=0x7f050048;
        public static final int rowicon=0x7f05004e;
        public static final int text1=0x7f05004f;
    }
    public static final class layout {
        public static final int pathdialog=0x7f03001f;
        public static final int pathdialogrow=0x7f030020;
    }
    public static final class string {
        public static final int app_name=0x7f0a000f;
    }
    public static final class style {
        public static final int AppTheme=0x7f0b0059;
    }
}
