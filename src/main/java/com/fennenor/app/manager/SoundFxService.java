package com.fennenor.app.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.Toast;

import com.fennenor.app.BuildConfig;
import com.fennenor.app.R;
import com.fennenor.app.storage.AppPreferences;
import com.fennenor.app.util.MusicManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Componente responsável por carregar e tocar recursos de audio
 */
public class SoundFxService {

    private final AppPreferences mPreferences;
    private final SoundPool mSoundPool;
    private final Context mContext;
    private final HashMap<String,Integer> mSoundsMap;
    private final HashMap<String,Integer> mMusicMap;


    /**
     * All effects are loaded into the pool up front. Background music only stores resource ids,
     * which are handed to MusicManager at play time.
     */
    public SoundFxService(Context context, AppPreferences preferences) {

        mPreferences = preferences;
        mContext = context;

        //aumentar este valor de streams aumenta o consumo de memoria e granulariza os efeitos
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

        mSoundsMap = new HashMap();
        mMusicMap = new HashMap();

        //carrega os efeitos sonoros
        for(SoundFx sound : SoundFx.values()) {
            // The map holds the sample ids returned by SoundPool.load, not resource ids. A sound
            // played before its load finishes may stay silent.
            mSoundsMap.put(sound.name, mSoundPool.load(context, sound.resource, 1));
        }

        //carrega as musicas de fundo
        for(BackgroundMusic music : BackgroundMusic.values()) {
            mMusicMap.put(music.name, music.resource);
        }
    }

    /**
     * Toca um efeito sonoro
     * @param soundName
     */
    public void playSound(String soundName) {

        if(mPreferences.isSoundFXMuted()) {
            if(BuildConfig.DEBUG_TOASTS) Toast.makeText(mContext, "Muted: "+soundName, Toast.LENGTH_LONG).show();
            return;
        }

        if(!mSoundsMap.containsKey(soundName)) {
            if(BuildConfig.DEBUG_TOASTS) Toast.makeText(mContext, "Unknown sound: "+soundName, Toast.LENGTH_LONG).show();
            return ;
        }

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        //pega o volume atual e o maximo e calcula a proporcao deles
        float currVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Effect volume follows the media stream level. For example, volume 6 of a maximum of 15
        // plays at 0.4 on both channels.
        float volume = currVolume / maxVolume;

        // Plays once (loop 0) at normal rate (1f), with priority 1.
        mSoundPool.play(mSoundsMap.get(soundName), volume, volume, 1, 0, 1f);
    }


    /**
     * Toca uma trilha sonora de fundo
     * @param musicName
     */
    public void playMusic(final String musicName) {

        if(mPreferences.isBackgroundMusicMuted()) {
            if(BuildConfig.DEBUG_TOASTS) Toast.makeText(mContext, "Muted: "+musicName, Toast.LENGTH_LONG).show();
            return;
        }

        if(!mMusicMap.containsKey(musicName)) {
            if(BuildConfig.DEBUG_TOASTS) Toast.makeText(mContext, "Unknown Music: "+musicName, Toast.LENGTH_LONG).show();
            return ;
        }

        //para rapidamente a musica em execucao no momento
        final int TMP_FADE = 1000;
        MusicManager.pause(TMP_FADE);

        //deve aguardar o fim do fadeout antes de iniciar o proximo
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                MusicManager.play(mContext, TMP_FADE, mMusicMap.get(musicName));

                //define que esta alteracao so deve ser executada uma vez
                timer.cancel();
            }
        }, TMP_FADE);

    }


    enum BackgroundMusic {
        General("background_music_geral", R.raw.background_music_geral),
        Quiz("gamelet_music_background", R.raw.gamelet_music_background)
        ;

        String name;
        int resource;
        BackgroundMusic(String name, int resource) {
            this.name = name;
            this.resource = resource;
        }
    }

    /**
     * Contem o mapeamento entre o nome do efeito sonoro e seu resource id.
     */
    enum SoundFx {
        Bonus("bonus", R.raw.bonus),
        Click("click", R.raw.click),
        CorrectAnswer("correct_answer_3", R.raw.correct_answer_3),
        Fail("fail", R.raw.fail),
        QuizEnd("end_game", R.raw.end_game),
        Starting("starting", R.raw.starting),
        Success2("success2", R.raw.success2),
        Success3("success3", R.raw.success3);

        String name;
        int resource;
        SoundFx(String name, int resource) {
            this.name = name;
            this.resource = resource;
        }
    }

}
