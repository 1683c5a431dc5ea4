package ru.renritec;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.renritec.interfaces.IPlayerCallback;
import ru.renritec.interfaces.IPlayerContext;
import ru.renritec.interfaces.IRenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayerListener;
import ru.renritec.interfaces.IRenritecPlayerPlugin;
import ru.renritec.models.RenritecPlayerError;
import ru.renritec.models.RenritecPlayerErrorType;
import ru.renritec.models.RenritecPlayerOperation;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.models.advertisement.RenritecAdvertisementState;
import ru.renritec.models.context.OptionsModelImp;
import ru.renritec.models.context.PlayerContext;
import ru.renritec.models.video.RenritecBalancer;
import ru.renritec.models.video.RenritecVideoStream;
import ru.renritec.plugins.error.RenritecLockPlugin;
import ru.renritec.plugins.statistic.RenritecYastPlugin;
import ru.renritec.utils.PlayerTimer;
import ru.renritec.utils.QosManager;

/**
 * Рутьюб плеер. Позвоялет отображать и упраялть проигрыванием видеофайлов.
 */
public class RenritecPlayer extends Fragment{
    
    /*
     * Конструируемые свойства
     *
     */
    protected static final int CURRENT_TIME_TIMER = 1000;
    

    /**
     * Duplicates are detected through equals and hashCode, so attachPlugin returns false for a
     * plugin that is already attached.
     */
    private HashSet<IRenritecPlayerPlugin> plugins = new HashSet<IRenritecPlayerPlugin>();

    /* Настройки для сохранения
     * 
     */
    protected static final String PREFERENCES_PLAYER = "RenritecPlayer";
    protected static final String PREFERENCES_QUALITY = "selected_quality";
    
    private RenritecPlayerView renritecView;
    
    /* Основное для работы слушателей и плагинов*/
    private RenritecPlayerState _beforePauseState = RenritecPlayerState.UninitializedState;
    /**
     * Change this only through changeState, which also drives the time timer and notifies
     * listeners.
     */
    private RenritecPlayerState _state = RenritecPlayerState.UninitializedState;
    /**
     * Listeners whose callback throws are dropped by firePlayerListenersCallback.
     */
    private Set<IRenritecPlayerListener> listeners = new HashSet<IRenritecPlayerListener>(5);
    
    /* Флаг, указывающий, что видео должно проиграться без участия пользователя*/
    private boolean _autoPlay;
    
    /*Номер выбранного качества*/
    private int _selectedQuality;

    /* Контекст плеера*/
    private PlayerContext playerContext;

    /* Описание ошибки, в которой находится плеер*/
    private RenritecPlayerError _error;

    /* Тайм, время в милисекундах, куда нужно перейти при просмотре видеофайла. Если равно -1, то переход не ожидается*/
    private int seekDestination;

    /*Процент заполнения буфера*/
    private int _bufferValue;

    /* Таймер, который служит для отмалчивания событий. В основном для событий об изменении времени, чтбы не слать их каждый шаг проигрывания, а с задержкой*/    
    private PlayerTimer currentTimeChangeTimer;
    /* Последнее разосланное слушателям время проигрывания*/    
    private int lastCurrentTime;

    // Прилинкованные методы - задачи

    private PlayerTimer.OnTimerTickListener currentTimeTask = new PlayerTimer.OnTimerTickListener() {
        
        /** Рассылает слушателям текущее время проигрывания, если оно изменилось.
         */
        public void onTimerTick() {
            // Fires only when the position moved, so a paused player sends nothing on each tick.
            if (lastCurrentTime != getMediaPlayer().getCurrentPosition()) {
                lastCurrentTime = getMediaPlayer().getCurrentPosition();
                Method callMethod = null;
                try {
                    // If the lookup fails, callMethod stays null and firePlayerListenersCallback
                    // sends nothing.
                    callMethod = IRenritecPlayerListener.class.getMethod("changeCurrentTime", int.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                Object[] params = {lastCurrentTime};
                firePlayerListenersCallback(callMethod, params);
            }
        }
    };
    
    
    // Методы слушающие плеер

    /*
     * Слушатель события подтверждения готовности плеера
     */
    private MediaPlayer.OnPreparedListener listenerOnPrepared = new MediaPlayer.OnPreparedListener() {
                
        /** Вызывается, когда медиафайл готов проигрыванию.
         * К этому процессу готовности мы и готовили наш плеер
         * @param mp объект плеера
          * 
         */
        public void onPrepared(MediaPlayer mp) {
            // ReadyState is accepted only from LoadingContextState, FinishedState or ErrorState;
            // from any other state the call is rejected and the state stays as it was.
            changeState(RenritecPlayerState.ReadyState);
            Method callMethod = null;
            try {
                callMethod = IRenritecPlayerListener.class.getMethod("changeDuration", int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            Object[] params = {getMediaPlayer().getDuration()};
            firePlayerListenersCallback(callMethod, params);
            // The surface is hidden by playerReset and shown again only here, once a stream is
            // prepared.
            renritecView.setSurfaceVisibility(View.VISIBLE);
            // playerPlay in a not-ready state only sets _autoPlay, so a play request made during
            // loading is carried out here; while the fragment is paused, onResume carries it out.
            if (_autoPlay && isResumed()) { // Если пользователь нам включил проигрыватель, то и стартуем
                playerPlay();
            }
        }
    };

    /*
     * Слушатель событи обновления значения буфера
     */
    private MediaPlayer.OnBufferingUpdateListener listenerOnBufferingUpdate = new MediaPlayer.OnBufferingUpdateListener() {
        /**Вызывается, когда проиходит заполнение наполнеие буфера, его кешей и прочего
         * It can be used to update the UI, e.g. removing a progress indicator.
         * Может быть использовано, чтобы например обновить меню с информацией.
         * @param mp объект плеера
         * @param percent Процент заполнения 0-100 
         */
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Percent is 0 to 100; it is kept so getBufferLength can return it between updates.
            _bufferValue = percent;
            Method callMethod = null;
            try {
                callMethod = IRenritecPlayerListener.class.getMethod("changeBufferPercents", int.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            Object[] params = {_bufferValue};
            firePlayerListenersCallback(callMethod, params);
        }
    };
    
    /*
     * Слушатель событи завершения проигрывания файла
     */
    private MediaPlayer.OnCompletionListener listenerOnCompletion = new MediaPlayer.OnCompletionListener() {
        /**
         * Вызывается, когда медиа файл закончил проигрываться из-за достижения своего конца.
         * 
         * @param mp объект плеера
         */
        public void onCompletion(MediaPlayer mp) {
            // States whose index is at or below LoadingContextState ignore completion, so a
            // completion while no stream is loaded does not report FinishedState.
            if (_state.index > RenritecPlayerState.LoadingContextState.index) {
                changeState(RenritecPlayerState.FinishedState);
            }
        }
    };
    
    /*
     * Слушатель событи ошибки не по правилам поведения плеера
     */
    private MediaPlayer.OnErrorListener listenerOnError = new MediaPlayer.OnErrorListener() {
        /**
         * Вызывается если произошла ошибка. Ошибочный процесс должен быть остановлен
         * 
         * @param mp вызываемый объект
         * @param what тип события ошибки.
         * @param extra дополнительная информации, расшифрованная системой. Код ошибки или пусто.
         * @return истина, если был корректно обработан, ложь если данное завершение в понятие onCompletion.
         */
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Stopped first so no time update reaches listeners after the failure.
            stopTimer(); // Остановка таймера, чтобы он не стрелял

            /* Ошибку what = -38, extra = 0 не считаем ошибкой плеера.
             * Все остальные переводят плеер в состояние ошибки. 
             */
            if (what != -38 || extra != 0) {
                // The error is stored before the state change so listeners reacting to ErrorState
                // can read it through getError.
                _error = new RenritecPlayerError(RenritecPlayerErrorType.PLAYER_ERROR, what, extra, "");
                changeState(RenritecPlayerState.ErrorState);
            }
            // With false, MediaPlayer also calls the completion listener, which then sees the
            // current state.
            return false;
        }
    };
    
    /*
     * Слушатель данных о состоянии и поведении плеера.
     */
    private MediaPlayer.OnInfoListener listenerOnInfo = new MediaPlayer.OnInfoListener() {
        /**
         * Вызывается для сообщения общих сообщений или обновления плеера
         * 
         * @param mp вызываемый объект
         * @param what код события
         * @param extra дополнительны код
         * @return вернуте false, чтобы система поставила собственный слушатель, этот верните true
         */
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Method callMethod = null;
            boolean buffering = false;
            // Only buffering start and end are forwarded; every other info code leaves callMethod
            // null and nothing is sent.
            switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                try {
                    callMethod = IRenritecPlayerListener.class.getMethod("changeBufferingState", boolean.class);
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        buffering = true;
                    } else {
                        buffering = false;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                break;
            }
            if (callMethod != null) {
                Object[] params = {buffering};
                firePlayerListenersCallback(callMethod, params);
            }
            // The event is always reported as handled, including codes that were ignored.
            return true;
        }
    };
    
    /*
     * Слушатель событи полного перехода на время
     */
    private MediaPlayer.OnSeekCompleteListener listenerOnSeekComplete = new MediaPlayer.OnSeekCompleteListener() {
        /**
         * Вызывается после полного завершения процесса перехода. Если вызывается seek to, а потом подряд start(), 
         * то может вызвать setOnSeekCompleteListener это событие, а потом уже play. 
         * 
         * @param mp
         */
        public void onSeekComplete(MediaPlayer mp) {
            // A value other than -1 is a seek that was requested while the player could not seek,
            // for example during the previous seek; SeekComplete lets playerSeek apply it.
            if(seekDestination != -1) {
                changeState(RenritecPlayerState.SeekComplete);
                playerSeek(seekDestination);
            } else {
                // SeekComplete is published first, then PlayingState if the stream is still
                // running, which also restarts the time timer.
                changeState(RenritecPlayerState.SeekComplete);
                if (getMediaPlayer().isPlaying()) {
                    changeState(RenritecPlayerState.PlayingState);    
                }
            }
        }};
        
        /*
         * Слушатель событи появления текста в потоке.
         */
        private MediaPlayer.OnTimedTextListener listenerOnTimedText = new MediaPlayer.OnTimedTextListener() {
            /**
             * Called to indicate an avaliable timed text
             *
             * @param mp the MediaPlayer associated with this callback
             * @param text the timed text sample which contains the text
             *             needed to be displayed and the display format.  
             */
            public void onTimedText(MediaPlayer mp, TimedText text) {
                
            }
        };
        
        private MediaPlayer.OnVideoSizeChangedListener listenerOnVideoSizeChanged = new MediaPlayer.OnVideoSizeChangedListener() { 
            public void onVideoSizeChanged(MediaPlayer mp, 
            int width, int height) { 
                // The view receives the new video dimensions in pixels.
                renritecView.videoSizeChange(width, height);
            }
        }; 
        
    /* 
     * Интерфейс взаимодействия виджета с младшим плеером. Этот интерфейс прилинкован к плагинам.
     */
    private IRenritecPlayer iRenritecPlayer = new IRenritecPlayer() {

        /* Текущий блокировщик операций. Пока он установлен, операции других владельцев
         * выполняются только с его разрешения.
        */
        private IRenritecPlayerPlugin locker;
        
        /**
         * Попросить разрешения делать операцию. Операция может быть реализована или может нет, если плагин не работает.
         * 
         * @param requestOperation
         * @return
         */
        private boolean isAllow(IRenritecPlayerPlugin owner, RenritecPlayerOperation requestOperation) {
            // Allowed when nobody holds the lock or the caller holds it; otherwise the holder
            // decides, and if it agrees the whole lock is released, not just this one operation.
            boolean result = true;
            if (locker != owner && locker != null) {
                if (locker.requestOperation(requestOperation)) {
                    unlock(locker);
                } else {
                    result = false;
                }
            }
            return result;
        }
        
        /** Старт плеера.
         */
        public boolean play(IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_PLAY)) {
                return false;
            }
            
            playerPlay();
            
            return true; 
        }

        public boolean pause(IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_PAUSE)) {
                return false;
            }
            playerPause();
            return true;
        }

        public boolean stop(IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_STOP)) {
                return false;
            }
            playerStop();
            return true;
        }

        public boolean reset(IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_RESET)) {
                return false;
            }
            return true;
        }

        public boolean seek(int currentTime, IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_SEEK)) {
                return false;
            }
            playerSeek(currentTime);
            return true;
        }

        public boolean changeQuality(Integer qualityIndex, IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_CHANGE_QUALITY)) {
                return false;
            }
            playerChangeQuality(qualityIndex);
            return true;
        }

        public boolean changeVideo(String videoHash, IRenritecPlayerPlugin owner) {
            if (!isAllow(owner, RenritecPlayerOperation.OPERATION_CHANGE_VIDEO)) {
                return false;
            }
            // The hash is compared ignoring case; the same video returns false and nothing is
            // reloaded.
            if(playerContext.getVideoHash().compareToIgnoreCase(videoHash) != 0) {
                // Order matters: the old stream is dropped and the error cleared before the new
                // context is requested, and LoadingContextState is published last.
                playerReset();
                _error = null;
                QosManager.getInstance(null).nextMovie();
                playerContext.loadContext(videoHash);
                Method callMethod = null;
                try {
                    // changeVideo takes no arguments, so invoke is later given null as its
                    // argument array.
                    callMethod = IRenritecPlayerListener.class.getMethod("changeVideo", new Class<?>[] {});
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                firePlayerListenersCallback(callMethod, null);
                changeState(RenritecPlayerState.LoadingContextState);
            } else {
                return false;
            }
            return true;
        }

        public int getQualityIndex() {
            return _selectedQuality;
        }

        public String getVideoHash() {
            return playerContext.getVideoHash();
        }

        public int getDuration() {
            return getMediaPlayer().getDuration();
        }

        public int getCurrentTime() {
            return getMediaPlayer().getCurrentPosition();
        }

        public int getBufferLength() {
            return _bufferValue;
        }

        public boolean isAutoPlay() {
            return _autoPlay;
        }

        public boolean isPlaying() {
            return getMediaPlayer().isPlaying();
        }

        public RenritecPlayerError getError() {
            return _error;
        }

        public RenritecPlayerState getPlayerState() {
            return _state;
        }

        public RenritecAdvertisementState getAdvertisementState() {
            return RenritecAdvertisementState.NoneAdvertisementState;
        }

        public IPlayerContext getPlayerContext() {
            return playerContext;
        }

        public boolean addListener(IRenritecPlayerListener listener) {
            // Returns false for a listener already registered, so each listener is called once per
            // event.
            if (listeners.contains(listener)) {
                return false;
            } else {
                listeners.add(listener);
                return true;
            }
        }

        public boolean removeListener(IRenritecPlayerListener listener) {
            if (!listeners.contains(listener)) {
                return false;
            } else {
                listeners.remove(listener);
                return true;
            }
        }

        public boolean lock(IRenritecPlayerPlugin locker) {
            // A free lock can be taken only by a non-null plugin; the current holder may take it
            // again and gets true.
            if ( (this.locker == null && locker != null)
                    || this.locker == locker) {
                this.locker = locker;
                return true;
            }
            return false;
        }

        public boolean unlock(IRenritecPlayerPlugin locker) {
            // Succeeds when the lock is free or held by the caller; any other plugin gets false
            // and the lock is kept.
            if (this.locker == null || this.locker == locker) {
                this.locker = null;
                return true;
            }
            return false;
        }

        public boolean viewBringToTop(IRenritecPlayerPlugin owner) {
            boolean result = false;
            // Only the lock holder, or anyone while the lock is free, may reorder views.
            if ((locker == owner || locker == null) && (owner == null || owner.hasView())) {
                renritecView.viewBringToTop(owner.getView(null));
                result = true;
            }
            
            return result;
        }

        public boolean viewPutBackward(IRenritecPlayerPlugin owner) {
            if (owner == null || owner.hasView()) {
                renritecView.viewPutBackward(owner.getView(null));
                return true;
            }
            return false;
        }
    };


 //   ------------------------------------- Система  ---------------------------------------------------
    /**
     * Обработчик завершения загрузки контекста плеера
     *
     */
    private class PlayerContextCallback implements IPlayerCallback {

        public void completeBlock(Object sender, Object context) {
            // A blocked video, or one whose balancer gave no stream, ends in ErrorState with
            // CONTEXT_ERROR and no stream is prepared.
            if (playerContext.getOptions().isBlocked() || playerContext.getOptions().getBalancer().getVideoStreams().isEmpty()) {
                _error = new RenritecPlayerError(RenritecPlayerErrorType.CONTEXT_ERROR, 0, 0, "");
                changeState(RenritecPlayerState.ErrorState);
            } else {
            prepareStream();
            }
        }

    }
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerContext = new PlayerContext(new PlayerContextCallback());
        
        _autoPlay = false;
        // Called here with a real context; later calls in this class pass null.
        QosManager.getInstance(getActivity().getBaseContext());
        
        // The quality chosen earlier is restored from preferences, with 0 when nothing is saved.
        _selectedQuality = getActivity().getBaseContext().getSharedPreferences(PREFERENCES_PLAYER, Context.MODE_PRIVATE).getInt(PREFERENCES_QUALITY, 0);

        // The view does not exist yet, so these plugins get activated now but their views are
        // attached in onCreateView.
        attachPlugin(new RenritecYastPlugin());
        attachPlugin(new RenritecLockPlugin());
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its MediaPlayer listeners are set up once; a recreated view reuses them and
        // does not attach plugin views a second time.
        if (renritecView == null) {
            renritecView = new RenritecPlayerView(getActivity().getBaseContext());
            renritecView.getMediaPlayer().setOnPreparedListener(listenerOnPrepared);
            renritecView.getMediaPlayer().setOnBufferingUpdateListener(listenerOnBufferingUpdate);
            renritecView.getMediaPlayer().setOnCompletionListener(listenerOnCompletion);
            renritecView.getMediaPlayer().setOnErrorListener(listenerOnError);
            renritecView.getMediaPlayer().setOnInfoListener(listenerOnInfo);
            renritecView.getMediaPlayer().setOnSeekCompleteListener(listenerOnSeekComplete);
            renritecView.getMediaPlayer().setOnTimedTextListener(listenerOnTimedText);
            renritecView.getMediaPlayer().setOnVideoSizeChangedListener(listenerOnVideoSizeChanged);
            renritecView.getMediaPlayer().setScreenOnWhilePlaying(true);
            
            for(IRenritecPlayerPlugin plugin : plugins) {
                initializePlugin(plugin);
            }
        }
        return renritecView;
    }

    
    @Override
    public final void onResume() {
        super.onResume();
        
        // Only states paused in onPause are resumed; for LoadingContextState and SeekingState
        // playerPlay just sets _autoPlay.
        switch(_beforePauseState) {
        case PlayingState:
        case LoadingContextState:
        case SeekingState:
            playerPlay();
            break;
        }

        // Cleared so a later resume without a pause does not restart playback.
        _beforePauseState = RenritecPlayerState.UninitializedState;
    }
    
    
    @Override
    public final void onPause() {
        // Captured before playerPause, which would change the state to PausedState.
        _beforePauseState = _state;
        switch(_beforePauseState) {
        case PlayingState:
        case LoadingContextState:
        case SeekingState:
            playerPause();
            break;
        }
        super.onPause();
    }


    
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

    }
    
    
    @Override
    public final void onDetach() {
        // Besides stopping playback this clears the buffer value, the pending seek and _autoPlay.
        playerStop();
        super.onDetach();
    }

    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Присоединение плагина к плееру. Плагины могут работы с плеером, но они не могут добавлять или удалять вьюшки
     * напрямую. Если, разумеется, не разрешет.
     * 
     * @param plugin
     * @return
     */
    public final boolean attachPlugin(IRenritecPlayerPlugin plugin) {
        if (plugins.contains(plugin)) {
            return false;
        } else {
            plugins.add(plugin);
            // The plugin receives the player interface before its view is requested.
            plugin.activate(iRenritecPlayer);
            initializePlugin(plugin);
        }
        return true;
    }
    
    /**
     * Отсоединение плагина от плеера. Плагины могут работы с плеером, но они не могут добавлять или удалять вьюшки
     * напрямую. Если, разумеется, не разрешет.
     * 
     * @param plugin
     * @return
     */
    public final boolean deattachPlugin(IRenritecPlayerPlugin plugin) {
        if (!plugins.contains(plugin)) {
            return false;
        } else {
            plugins.remove(plugin);
            plugin.deactivate(iRenritecPlayer);
        }
        return true;
    }
    
    private void initializePlugin(IRenritecPlayerPlugin plugin) {
        // Does nothing until onCreateView has created the view; onCreateView then attaches every
        // plugin already in the set.
        if (renritecView != null && plugin != null && plugin.hasView()) {
            renritecView.attachView(plugin.getView(getActivity().getBaseContext()));
        }
    }
    
    private void startTimer() {
        if (currentTimeChangeTimer == null) {
            // The timer is created once and then reused by every restart.
            currentTimeChangeTimer = new PlayerTimer(CURRENT_TIME_TIMER, currentTimeTask);
        }
        currentTimeChangeTimer.restart();
    }
    
    private void stopTimer() {
        if (currentTimeChangeTimer != null) {
            currentTimeChangeTimer.stop();
        }
    }
    
    
    // ------------------------ Плеере ---------------------------------------
    private void prepareStream() {
        // The player is reset before each new data source, which MediaPlayer requires for a player
        // that already had one.
        getMediaPlayer().reset();
        try {
            OptionsModelImp options = playerContext.getOptions();
            RenritecBalancer balancer = options.getBalancer();
            List<RenritecVideoStream> streams = balancer.getVideoStreams();
            // The saved index is capped at the last stream: with 3 streams and a saved quality of
            // 5, index 2 is used.
            RenritecVideoStream stream = streams.get(Math.min(streams.size() > 0 ? streams.size() - 1 : 0, _selectedQuality));
            getMediaPlayer().setDataSource(stream.url);
            getMediaPlayer().prepareAsync();
        } catch (IOException e) {
            // Reported as the player reports a download error, so listeners are told.
            e.printStackTrace();
            _error = new RenritecPlayerError(RenritecPlayerErrorType.PLAYER_ERROR, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, "");
            changeState(RenritecPlayerState.ErrorState);
        }
    }
    
    
    
    protected final void playerPlay() {
        // In these states no stream is ready to start; the request is kept in _autoPlay and
        // carried out by onPrepared.
        if (_state == RenritecPlayerState.UninitializedState 
                || _state == RenritecPlayerState.LoadingContextState
                || _state == RenritecPlayerState.ErrorState 
                || _state == RenritecPlayerState.QualityChanging
                || _state == RenritecPlayerState.SeekingState) {
            _autoPlay = true;
            return;
        }

        if (!getMediaPlayer().isPlaying()) {
            // A seek stored while the player could not seek is applied before starting.
            if (seekDestination > -1) {
                playerSeek(seekDestination);
            }
            getMediaPlayer().start();
            // After a seek the state is SeekingState, and PlayingState is published later by
            // onSeekComplete.
            if (_state != RenritecPlayerState.SeekingState && _error == null) {
                changeState(RenritecPlayerState.PlayingState);
            }
        }
    }
    
    protected final void playerPause() {
        if (getMediaPlayer().isPlaying()) {
            getMediaPlayer().pause();
            changeState(RenritecPlayerState.PausedState);
        }
    }
    
    protected final void playerStop() {
        stopTimer();
        {
            getMediaPlayer().stop();
            // This ReadyState change is accepted only from LoadingContextState, FinishedState or
            // ErrorState; otherwise the state is kept.
            changeState(RenritecPlayerState.ReadyState);
        }
        _bufferValue = 0;
        seekDestination = -1;
        _autoPlay = false;
    }
    
    protected final void playerReset() {
        // Hidden until the next onPrepared shows it again.
        renritecView.setSurfaceVisibility(View.INVISIBLE);
        getMediaPlayer().stop();
        getMediaPlayer().reset();
        changeState(RenritecPlayerState.UninitializedState);
        _bufferValue = 0;
        seekDestination = -1;
        _autoPlay = false;
    }

    /** Сдвиг проигрываемого видео на время милесекунд
     * @param time время в милисекундах
     */
    protected final void playerSeek(int time) {
        // Seeks only in states with a prepared stream; otherwise the time is kept in
        // seekDestination and playerPlay applies it when it is not negative.
        if(time >= 0 && (_state == RenritecPlayerState.ReadyState
                || _state == RenritecPlayerState.PlayingState 
                || _state == RenritecPlayerState.PausedState
                || _state == RenritecPlayerState.SeekComplete
                || _state == RenritecPlayerState.FinishedState)) {
            getMediaPlayer().seekTo(time);
            seekDestination = -1;
            changeState(RenritecPlayerState.SeekingState);
        } else {
            seekDestination = time;
        }
    }
    /** Смена качества звучания / изображения видео. Смена идет по индексу, нашему внутреннему.
     * @param qualityIndex
     */
    protected final void playerChangeQuality(int qualityIndex) {
        // Without streams the call does nothing and the saved quality is kept.
        List<RenritecVideoStream> streams = playerContext.getOptions().getBalancer().getVideoStreams();
        if (streams.size() != 0) { 
            _selectedQuality = qualityIndex;
            SharedPreferences preferences = getActivity().getBaseContext().getSharedPreferences(PREFERENCES_PLAYER, Context.MODE_PRIVATE);
            // apply writes in the background; the new index is used right away by prepareStream.
            preferences.edit().putInt(PREFERENCES_QUALITY, _selectedQuality).apply();
            // The stream is prepared again from the start; the state is not changed here.
            prepareStream();
        }
    }

    
    // --------------------- Методы для работы подклассов --------------------

    
    protected MediaPlayer getMediaPlayer() {
        // Needs the view created in onCreateView.
        return renritecView.getMediaPlayer();
    };
    

    protected final boolean changeState(RenritecPlayerState state) {
        // Repeating the current state returns true and notifies nobody.
        if(_state == state) {
            return true;
        }
        
        // The timer runs only in PlayingState. ReadyState leaves it alone: it is refused while
        // playing, and the states it is accepted from have already stopped the timer.
        if (state == RenritecPlayerState.PlayingState) {
            startTimer();
        } else if (currentTimeChangeTimer != null && state != RenritecPlayerState.ReadyState) {
            stopTimer();
        }
        
        Method callMethod = null;
        switch(state) {
        case ReadyState:
            // A refused ReadyState returns false and listeners are not notified.
            if (!(_state == RenritecPlayerState.LoadingContextState 
                    || _state == RenritecPlayerState.FinishedState
                    || _state == RenritecPlayerState.ErrorState)) {
                return false;
            }
            break;
        }
        
        _state = state;
        
        try {
            callMethod = IRenritecPlayerListener.class.getMethod("changePlayerState", RenritecPlayerState.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        Object [] params = {state};
        
        firePlayerListenersCallback(callMethod, params);
        return true;
    }
    
    private void firePlayerListenersCallback(Method callMethod, Object[] params) {
        // A null method means the lookup failed and no listener is called.
        if (callMethod != null) {
            Iterator<IRenritecPlayerListener> listenerIterator = listeners.iterator();
            // Listeners must not add or remove listeners from inside a callback, because the set
            // is being iterated.
            while (listenerIterator.hasNext()) {
                IRenritecPlayerListener listener = listenerIterator.next();
                try {
                    callMethod.invoke(listener, params);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    // Removing through the iterator drops the failing listener without breaking
                    // the iteration over the rest.
                    listenerIterator.remove();

                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    listenerIterator.remove();

                }
            }
        }        
    }    
    
}
