package kr.co.zalsania.attalk.service;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int emergency_siren = 2131820546;

        private raw() {}
    }
}
