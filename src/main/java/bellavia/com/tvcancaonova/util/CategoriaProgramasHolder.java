package bellavia.com.tvcancaonova.util;

import android.content.Context;

/**
 * The views of a program cell in a whole category's grid: a schedule row's text and image.
 */
public class CategoriaProgramasHolder extends ProgramacaoHolder {

    public CategoriaProgramasHolder(Context context) {
        super(context);
    }
}
