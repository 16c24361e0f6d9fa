/*
 * Plays one sound resource at a time through the MIDP media API. play releases any earlier player,
 * chooses MIDI for a fixed list of names and WAV for every other name, and loads the file from
 * /snd/ on the class path. It then applies the loop setting, starts playback and finally sets the
 * volume from volumeScale. While volumeScale is 0, play returns at once and leaves any current
 * player untouched, so setVolumeScale(0) silences only later requests. stop stops and closes the
 * player and nulls the field.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    /**
     * Holds the player created by the latest play; stop closes it and sets it back to null.
     */
    public Player player;
    
    private boolean looping = false;
     /**
      * setLevel receives (maxVolume / 4) * volumeScale, so a scale of 2 gives 30 * 2 = 60.
      */
     public static int maxVolume = 120;
    
    int volumeScale;
    
    /**
     * currentName and currentLoop record the arguments of the last play call that ran with a
     * nonzero volumeScale.
     */
    String currentName;
    boolean currentLoop;
    
    public void setVolumeScale(int volumeScale) {
        this.volumeScale = volumeScale;
    }


    public void play(String name, boolean loop) {
    	if(volumeScale != 0){
    	    // Releasing the previous player first keeps at most one sound alive.
    	    stop();
	    currentName = name;
	        currentLoop = loop;
	        try {
	                // these sounds are stored as MIDI, all others as WAV
	                if (     name.equals("day_change") || name.equals("ending") || name.equals("intro") || name.equals("item_get") || name
	                                                .equals("item_use") ||  name
	                                                .equals("minig_clear") || name
	                                                .equals("minig_gameover") || name
	                                                .equals("minig_start") || name
	                                                .equals("popwinndow_open") ||                                                 name
	                                                .equals("portal_open") ||                                                name.equals("stagebg")|| name.equals("title")||                                                   name.equals("worldmapbg")) {
	                        // Both branches open the resource as /snd/ + name + extension; an
	                        // exception during creation is logged and the stream closed.
	                        InputStream stream = this.getClass().getResourceAsStream("/snd/" +name + ".mid");
	                        try {
	                                player = Manager.createPlayer(stream,"audio/midi");
	                        }
	                        catch (IOException e) {               e.printStackTrace();
	                                stream.close();
	                        }
	                        catch (MediaException e) {
	                                e.printStackTrace();
	                                stream.close();
	                        }
	                }
	               else {
	                    InputStream stream = this.getClass().getResourceAsStream("/snd/" +name + ".wav");
	                    try {
	                            player = Manager.createPlayer(stream,"audio/x-wav");
	                    }
	                    catch (IOException e) {
	                            e.printStackTrace();
	                            stream.close();
	                    }
	                    catch (MediaException e) {
	                            e.printStackTrace();
	                            stream.close();
	                    }
	            }looping=currentLoop;
	            // A loop count of -1 repeats without end; 1 plays once.
	            if(looping==true)
	            {player.setLoopCount(-1);}
	            else
	            {player.setLoopCount(1);}
	            if (player != null) {
	                    try {
	                            // realize and prefetch move the player through its lifecycle
	                            // states before start begins playback.
	                            player.realize();
	                            player.prefetch();
	                            player.start();
	                    }
	                    catch (MediaException e) {
	                            e.printStackTrace();
	                    }
	            }try{
	            	 // Volume is applied only after start; any failure here, including a missing
	            	 // VolumeControl, is just logged.
	            	 if(player != null){
	            		 ((VolumeControl)player.getControl("VolumeControl")).setLevel((maxVolume / 4) * this.volumeScale);   
	                 }
	            	}catch(Exception e){e.printStackTrace();}
	        }
	        catch (Exception e) {
	                e.printStackTrace();
	        }
    	}
    }

    public void stop() {
        looping = false;
        if (player != null) {
            // Errors from player.stop are logged and ignored, so close still runs and the field is
            // still cleared.
            try {
                    player.stop();
            }catch (Exception e) {              e.printStackTrace();
            }
            player.close();
            player = null;
        }
    }

}
