package com.calravio.webtop.client.utils;

import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class SoundPlayer {	             
	/**
	 * Starts playback and returns without waiting. Any failure to fetch or open the sound leaves
	 * clip null, so nothing plays.
	 */
	public static void playFile(String name) {
	       
		Clip clip=null;
	       
		/*
		 * a fresh stream is fetched on every call, as the previous one
		 * is closed after the clip has been opened.
		 */
		InputStream audioFile=ResourceFactory.getResourceStream(name);
		try{
			AudioInputStream audioInputStream = AudioSystem
					.getAudioInputStream(audioFile);
			try {
				// The Clip class is resolved on the first call only and reused afterwards.
				clip = (Clip) AudioSystem.getLine(new DataLine.Info(clipClass == null ? clipClass = classForName("javax.sound.sampled.Clip") : clipClass,
						audioInputStream.getFormat()));
				clip.open(audioInputStream);
				// release the line once playback has stopped
				clip.addLineListener(new LineListener() {
					public void update(LineEvent event) {
						if (event.getType() == LineEvent.Type.STOP)
							event.getLine().close();
					}
				});
			} finally {
				//close the stream after opening the clip
				audioInputStream.close();
			}
		} catch (Exception e) {
			//a sound that cannot be opened is silently ignored
		}

		if (clip != null)
			clip.start(); 		
	}
	
	//the Clip class is looked up once and cached
	static Class clipClass = null;
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
}
