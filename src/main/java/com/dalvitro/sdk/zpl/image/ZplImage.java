package com.dalvitro.sdk.zpl.image;

import com.dalvitro.sdk.zpl.element.ZplElement;

/**
 * An image written as a ZPL graphic field.
 */
public abstract class ZplImage extends ZplElement {

    public String getZplCode() {
        return generateZpl() + "\n";
    }
}
