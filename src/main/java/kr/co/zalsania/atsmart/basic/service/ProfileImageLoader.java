package kr.co.zalsania.atsmart.basic.service;

/** Fetches the sender's picture for AlwaysService's overlay and hands it to the service's handler. */
public class ProfileImageLoader implements Runnable {

    private final AlwaysService overlay;

    public ProfileImageLoader(AlwaysService overlay) {
        this.overlay = overlay;
    }

    @Override
    public void run() {
        ProfileLoadTask.load(overlay.userId, overlay.messageHandler);
    }
}
