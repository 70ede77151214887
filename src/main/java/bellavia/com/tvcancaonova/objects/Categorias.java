package bellavia.com.tvcancaonova.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A catalogue category and its programs, in server order.
 */
public class Categorias implements Serializable {

    private final int id;
    private final String name;
    private final ArrayList<Programas> programas = new ArrayList<>();

    public Categorias(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Programas> getProgramas() {
        return programas;
    }
}
