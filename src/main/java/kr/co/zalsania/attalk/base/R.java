package kr.co.zalsania.attalk.base;

public final class R {
    private R(){

    }

    public static final class xml {
        private xml() {

        }

        public static int filepaths     = 0x7f150002;
    }
}
