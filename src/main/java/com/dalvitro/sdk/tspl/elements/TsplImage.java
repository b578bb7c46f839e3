package com.dalvitro.sdk.tspl.elements;

import com.dalvitro.sdk.graphics.Pixel;
import com.dalvitro.sdk.graphics.PixelImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Elemento TsplImage para agregar imágenes bitmap a las etiquetas TSPL.
 * Utiliza el comando BITMAP para imprimir imágenes en el formato raster.
 * 
 * Formato del comando BITMAP:
 * BITMAP StartX_position, StartY_position, Width, Hight, mode, data
 * 
 * Ejemplo: BITMAP 100,100,50,50,0,{data}
 */
public class TsplImage extends TsplElement {
    
    private final int x;
    private final int y;
    private final int mode;
    private final PixelImage image;
    private final int threshold;
    
    /**
     * Constructor para crear un elemento de imagen TSPL.
     * 
     * @param x Posición X en la etiqueta (en píxeles)
     * @param y Posición Y en la etiqueta (en píxeles)
     * @param image Imagen PixelImage ya cargada y procesada
     * @param threshold Umbral para la conversión a binario.
     * @param mode Modo de impresión BITMAP
     */
    public TsplImage(int x, int y, PixelImage image, int threshold, int mode) {
        this.x = x;
        this.y = y;
        this.mode = mode;
        this.image = image;
        this.threshold = threshold;
    }

    public TsplImage(int x, int y, PixelImage image) {
        // The defaults are threshold 127 and BITMAP mode 0.
        this(x, y, image, 127, 0);
    }
    
    /**
     * Constructor para crear un elemento de imagen TSPL con modo BITMAP 0.
     * 
     * @param x Posición X en la etiqueta (en píxeles)
     * @param y Posición Y en la etiqueta (en píxeles)
     * @param image Imagen PixelImage ya cargada y procesada
     * @param threshold Umbral para la conversión a binario.
     */
    public TsplImage(int x, int y, PixelImage image, int threshold) {
        this(x, y, image, threshold, 0);
    }
    
    /**
     * Convierte la imagen a datos raster binarios para TSPL.
     * Cada pixel es convertido a 0 (por debajo del umbral) o 1 y se empaqueta en bytes.
     * 
     * @return Array de bytes con los datos raster de la imagen
     */
    public byte[] getRasterBytes() {
        // With threshold 127, a gray level of 126 gives bit 0 and a gray level of 127 gives bit 1.
        return image.getRasterBytes(argb -> {
            // Convertir a escala de grises
            int luminance = Pixel.gray(argb);
            // Los valores por debajo del umbral se marcan con bit 0
            // y el resto con bit 1
            return luminance < threshold ? 0 : 1;
        });
    }
    
    @Override
    public byte[] getBytes() {
        try {
            // Calcular parametros necesarios para el comando de bitmap
            int widthBytes = image.getHorizontalBytesOfRaster(); // Ancho en bytes 
            int heightPixels = image.getHeight();
            
            // Generar datos raster
            byte[] rasterData = getRasterBytes();
            
            // Crear el comando usando ByteArrayOutputStream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            // Formato del comando BITMAP:
            // BITMAP StartX, StartY, WidthByte, HeightDot, Mode, {<Bitmap Data>}
            String bitmapCommand = String.format("BITMAP %d,%d,%d,%d,%d,",
                x, y, widthBytes, heightPixels, mode);
            
            // Escribir el comando y los datos raster
            baos.write(bitmapCommand.getBytes());
            // The raster bytes follow the trailing comma directly, with no braces or line
            // terminator added.
            baos.write(rasterData);
            
            return baos.toByteArray();
            
        } catch (IOException e) {
            // ByteArrayOutputStream.write(byte[]) declares IOException. It is wrapped unchecked
            // here so that this override declares no checked exception.
            throw new RuntimeException("Error al generar código TSPL para imagen", e);
        }
    }
    
    /**
     * Obtiene solo el comando BITMAP sin los datos raster.
     * 
     * @return String con el comando BITMAP (sin los datos raster)
     */
    public String getBitmapCommand() {
        // This builds the same header text as getBytes. Keep the two formats identical.
        int widthBytes = image.getHorizontalBytesOfRaster();
        int heightPixels = image.getHeight();
        
        return String.format("BITMAP %d,%d,%d,%d,%d,",
            x, y, widthBytes, heightPixels, mode);
    }
    
    // Métodos de acceso
    
    public int getX() { return x; }
    public int getY() { return y; }
    public int getMode() { return mode; }
    public PixelImage getImage() { return image; }
    public int getThreshold() { return threshold; }
    
    /**
     * Obtiene información sobre la imagen TSPL.
     * 
     * @return String con información descriptiva de la imagen
     */
    public String getImageInfo() {
        // This reports the width in pixels, unlike the byte width sent in the BITMAP command.
        return String.format("TsplImage[x=%d, y=%d, mode=%d, width=%d, height=%d, threshold=%d]",
            x, y, mode, image.getWidth(), image.getHeight(), threshold);
    }
}
