/*
 * Plays one sound resource at a time through a single shared MediaPlayer.
 */
package com.veltarel.util;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {


    private static MediaPlayer player;

    public static void play(Context context, int res){
        // The first call only creates the player. Later calls stop the old player if it is playing
        // and release it before creating a new one, so sounds never overlap.
        if(player == null) {
            player = MediaPlayer.create(context, res);
        }
        else{
             if(player.isPlaying()){
                 player.stop();
             }
             player.release();
             player = MediaPlayer.create(context, res);
        }
        player.start();
    }

}
