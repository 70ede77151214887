package bellavia.com.tvcancaonova.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import bellavia.com.tvcancaonova.R;

/**
 * Shown when there is no connection; "tentar novamente" hands control back to the caller, whose
 * onActivityResult (request code 1) tries again.
 */
public class InternetNotFoundActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_not_found);
        findViewById(R.id.btnTentarNovamente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }
}
