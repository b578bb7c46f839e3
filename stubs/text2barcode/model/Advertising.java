/*
 * Stand-in for the advertising service. No ad server is part of this program, so there is never
 * a next advertisement and the dialog shows the bundled logo.
 */
package text2barcode.model;

import javax.swing.ImageIcon;

import juno.concurrent.Async;

public class Advertising {

    public String pageUrl;
    public String email;
    public String phone;
    public String whatsapp;
    public String bannerUrl;

    public static Advertising nextAdvertising() {
        return null;
    }

    public Async<ImageIcon> getBanner() {
        return new Async<>(() -> new ImageIcon(new java.net.URL(bannerUrl)));
    }
}
