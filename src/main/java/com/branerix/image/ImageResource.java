/*
 * Loads an image from a URL or a file path, scales it to fit a fixed width and height chosen at
 * creation while keeping its aspect ratio, and exports the result as a Swing icon, a Base64 PNG
 * string or a temporary PNG file. Callers must go in order: getInstance, then a setResource
 * overload, then buildImage, and only then getImageIcon, toString or toFile. Each later step
 * throws IllegalStateException if its input field is still null. The loaded image stays in
 * originalImage, and each buildImage call replaces adjustedImage.
 */
package com.branerix.image;

import com.calravio.webtop.client.Base64;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class ImageResource {
	
    public static final String TYPE_PNG = "png";	

	private final int width;
	private final int height;
	private final double targetRatio;

	private BufferedImage adjustedImage;
	private BufferedImage originalImage;
	
	private String name = "";
	private String resourceName;

    private static final String EXTENSION_PNG = ".png";
    
	/**
	 * Only "png" is accepted, in any letter case; any other type throws IllegalArgumentException
	 * with the type as its message.
	 */
	public static ImageResource getInstance(String imageType, int width, int height) {
		if (TYPE_PNG.equalsIgnoreCase(imageType)) {
			return new ImageResource(width, height);			
		} else {
			throw new IllegalArgumentException(imageType);
		}
	}
	
	/**
	 * ImageIO.read returns null when no reader fits the data, which leaves originalImage null so
	 * that isUpsizeNeeded and buildImage later throw IllegalStateException.
	 */
	public void setResource(URL imageURL) throws IOException {
		originalImage = ImageIO.read(imageURL);

		resourceName = imageURL.getPath();
		// Keeps the text after the last '/', drops its extension if it has one and appends ".png", so
		// "/img/logo.jpg" gives "logo.png".
		name = toPngName(resourceName, '/');
	}

	/**
	 * The canonical path feeds toPngName with the platform separator, so "C:\pics\cat.gif" on
	 * Windows yields "cat.png".
	 */
	public void setResource(String imageFilename) throws IOException {
		File file = new File(imageFilename);
		originalImage = ImageIO.read(file);

		resourceName = file.getCanonicalPath();
		name = toPngName(resourceName, File.separatorChar);
	}	
	
	public String getResourceName() {
		if(resourceName == null) {
			throw new IllegalStateException();
		} else {
			return resourceName;
		}
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * True only when the source is strictly smaller than the target in both dimensions; a 50x150
	 * image against a 200x100 target gives false.
	 */
	public boolean isUpsizeNeeded() {
		if (originalImage == null) {
			throw new IllegalStateException();
		} else {
			return originalImage.getHeight() < height && originalImage.getWidth() < width;			
		}
	}
	
	/**
	 * With upsizing allowed or not needed, the image is fitted inside the target box by ratio. For
	 * a 200x100 target (ratio 2.0), a 400x100 source (ratio 4.0) becomes 200x50, and a 100x100
	 * source becomes 100x100. The int casts truncate.
	 */
	public Dimension buildImage(boolean isUpsize) {
		int newWidth = width;
		int newHeight = height;
				
		if(originalImage == null) {
			throw new IllegalStateException();
		} else if(isUpsizeNeeded() == false || isUpsize) {
			final double originalRatio = ((double)originalImage.getWidth() / originalImage.getHeight());
			// Determine the height/width and scale the image taking the image's ratio into consideration
			if(originalRatio > targetRatio) {
				newHeight = (int)(newWidth / originalRatio);
			} else {
				newWidth = (int)(newHeight * originalRatio);
			}
		} else {
			// A smaller image with isUpsize false keeps its own size, so a 50x40 source stays
			// 50x40.
			newWidth = originalImage.getWidth();
			newHeight = originalImage.getHeight();
		}
		
		// scale image
		Image scaledImage = originalImage.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

		// create graphics context,  draw the image and dispose the graphics
		adjustedImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = adjustedImage.createGraphics();
		
		g.drawImage(scaledImage, 0, 0, newWidth, newHeight, null);
		g.dispose();
		
		return new Dimension(newWidth, newHeight);
	}
	
	public ImageIcon getImageIcon() {
		if(adjustedImage == null) {
			throw new IllegalStateException();
		} else {
			return new ImageIcon(adjustedImage);
		}
	}
	
	/**
	 * Returns the adjusted image as Base64-encoded PNG bytes, using the imported Base64 class; if
	 * writing fails, the trace is printed and whatever bytes were written get encoded.
	 */
	@Override
	public String toString() {
		if(adjustedImage == null) {
			throw new IllegalStateException();
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(adjustedImage, TYPE_PNG, bos);
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return Base64.encodeBytes(bos.toByteArray()); 
	}
	
	/**
	 * Creates a temp file named "tmp…png"; returns null if the file cannot be created, and the
	 * file may be incomplete if the write fails.
	 */
	File toFile() {
		if(adjustedImage == null) {
			throw new IllegalStateException();
		}
		
		File file = null;
		try {
			file = File.createTempFile("tmp", EXTENSION_PNG);
			ImageIO.write(adjustedImage, TYPE_PNG, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return file;
	}	
	
	/**
	 * A path without the separator is used whole, "archive.tar.gz" gives "archive.tar.png" and
	 * ".hidden" gives ".png".
	 */
	private static String toPngName(String path, char separator) {
		String base = path.substring(path.lastIndexOf(separator) + 1);
		int dot = base.lastIndexOf('.');
		return (dot < 0 ? base : base.substring(0, dot)) + EXTENSION_PNG;
	}

	private ImageResource(int width, int height) {
		super();
		
		this.width = width;
		this.height = height;

		// Width divided by height; buildImage compares each source's ratio against it to decide
		// which side to fix.
		targetRatio = ((double)this.width / this.height);		
	}
}
