package bellavia.com.tvcancaonova.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import bellavia.com.tvcancaonova.R;
import bellavia.com.tvcancaonova.adapters.CategoriaProgramasAdapter;
import bellavia.com.tvcancaonova.objects.Categorias;
import bellavia.com.tvcancaonova.objects.Programas;
import bellavia.com.tvcancaonova.util.GoogleAnalytics;

/**
 * Every program of the category passed as "categoriaObject"; a tap opens the program's page.
 */
public class CategoriaProgramasActivity extends AppCompatActivity implements CategoriaProgramasAdapter.ProgramacaoCatListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_categoria_programas);
        Categorias categoria = (Categorias) getIntent().getSerializableExtra("categoriaObject");
        GoogleAnalytics.sendAnalystic(this, "Categoria - " + categoria.getName().toUpperCase());
        setTitle(categoria.getName());

        GridView grid = (GridView) findViewById(R.id.gridCategoria);
        grid.setNumColumns(getResources().getInteger(R.integer.num_itens_list));
        CategoriaProgramasAdapter adapter = new CategoriaProgramasAdapter(this, categoria.getProgramas());
        adapter.setProgramasListener(this);
        grid.setAdapter(adapter);
    }

    @Override
    public void onImageClickListener(Programas programa) {
        Intent intent = new Intent(this, ProgramaActivity.class);
        intent.putExtra("programaObject", programa);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
