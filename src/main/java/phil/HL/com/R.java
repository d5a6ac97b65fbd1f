package phil.HL.com;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int email=0x7f020000;
        public static final int emailbutton=0x7f020001;
        public static final int gradient_bg=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int info=0x7f020004;
        public static final int list_selector=0x7f020005;
    }
    public static final class id {
        public static final int button1=0x7f060001;
        public static final int button2=0x7f060006;
        public static final int button3=0x7f060009;
        public static final int button4=0x7f06000e;
        public static final int button5=0x7f060012;
        public static final int change1Layout=0x7f060000;
        public static final int change2Layout=0x7f06000a;
        public static final int editText1=0x7f060005;
        public static final int list=0x7f060014;
        public static final int path=0x7f060013;
        public static final int repsLayout=0x7f06000b;
        public static final int rowtext=0x7f060015;
        public static final int textView1=0x7f060002;
        public static final int textView10=0x7f060011;
        public static final int textView2=0x7f060003;
        public static final int textView3=0x7f060007;
        public static final int textView4=0x7f060008;
        public static final int textView5=0x7f060004;
        public static final int textView6=0x7f06000c;
        public static final int textView7=0x7f06000f;
        public static final int textView8=0x7f060010;
        public static final int textView9=0x7f06000d;
        public static final int timer1Layout=0x7f060016;
        public static final int timer2Layout=0x7f060017;
    }
    public static final class layout {
        public static final int change1=0x7f030000;
        public static final int change2=0x7f030001;
        public static final int changereps=0x7f030002;
        public static final int main=0x7f030003;
        public static final int playlist=0x7f030004;
        public static final int playlist_item=0x7f030005;
        public static final int timer=0x7f030006;
        public static final int timer2=0x7f030007;
    }
    public static final class raw {
        public static final int iwilltouchthesky=0x7f040000;
        public static final int sunshine=0x7f040001;
    }
    public static final class string {
        public static final int Back=0x7f05000c;
        public static final int Interval1=0x7f050002;
        public static final int Interval2=0x7f050006;
        public static final int Repetitions=0x7f050010;
        public static final int Repetitionsleft=0x7f05000f;
        public static final int Reset=0x7f050011;
        public static final int Seconds1=0x7f050004;
        public static final int Seconds2=0x7f050008;
        public static final int Song1=0x7f050003;
        public static final int Song2=0x7f050007;
        public static final int SongName1=0x7f050005;
        public static final int SongName2=0x7f050009;
        public static final int app_name=0x7f050001;
        public static final int change=0x7f05000a;
        public static final int hello=0x7f050000;
        public static final int newinterval=0x7f05000d;
        public static final int secondsremaining=0x7f05000e;
        public static final int start=0x7f05000b;
    }
}
