package bellavia.com.tvcancaonova.util;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.fragments.ProgramacaoFragment;
import bellavia.com.tvcancaonova.fragments.TvAoVivoFragment;

import com.google.android.gms.cast.CastDevice;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A cast session from the live TV screen to the receiver on the TV, which plays the channel
 * itself: the screen shows the session's state, its toggle plays or pauses the receiver, and the
 * schedule nested in it sends the program on air as media info.
 */
public class ChromeCast implements CastDevice.Listener {

    private final TvAoVivoFragment tvAoVivo;
    private CastDevice device;

    public ChromeCast(TvAoVivoFragment tvAoVivo) {
        this.tvAoVivo = tvAoVivo;
    }

    public void start() {
        device = CastDevice.discover();
        tvAoVivo.conneting(device.getFriendlyName());
        device.connect(this);
    }

    public void stop() {
        device.disconnect();
    }

    /**
     * playing() checks the screen's toggle, whose listener starts the receiver; the schedule is
     * reloaded so the program on air goes out at once.
     */
    @Override
    public void onConnected() {
        tvAoVivo.connected(this);
        tvAoVivo.playing();
        ProgramacaoFragment programacao = getProgramacao();
        if (programacao != null) {
            programacao.setChromeCast(this);
            programacao.loadData(new SimpleDateFormat("MM/dd/yyyy").format(new Date()));
        }
    }

    @Override
    public void onDisconnected() {
        ProgramacaoFragment programacao = getProgramacao();
        if (programacao != null)
            programacao.setChromeCast(null);
        tvAoVivo.disConnected();
    }

    public void controlVideo() {
        if (device.isPlaying())
            device.pause();
        else
            device.play();
    }

    public void sendMessage(String message) {
        device.sendMessage(message);
    }

    public void sendNewMediaInfo(String json) {
        device.setMediaInfo(json);
    }

    private ProgramacaoFragment getProgramacao() {
        return (ProgramacaoFragment) tvAoVivo.getChildFragmentManager().findFragmentById(R.id.fragmentProgramacao);
    }
}
