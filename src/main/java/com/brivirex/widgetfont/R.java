package com.brivirex.widgetfont;

public final class R {
    public static final class attr {
        public static final int customFont = 0x7f010000;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020013;
    }
    public static final class layout {
        public static final int main = 0x7f030012;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int hello = 0x7f060001;
    }
    public static final class styleable {
        public static final int[] TextViewFont = { 0x7f010000 };
        public static final int TextViewFont_customFont = 0;
    }
}
