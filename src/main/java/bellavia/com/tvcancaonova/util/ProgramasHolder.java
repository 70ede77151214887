package bellavia.com.tvcancaonova.util;

import android.content.Context;

/**
 * The views of a program cell in a catalogue row: a schedule row's text2 and image.
 */
public class ProgramasHolder extends ProgramacaoHolder {

    public ProgramasHolder(Context context) {
        super(context);
    }
}
