/*
 * A registration form that takes a name and a phone. It refuses a press with a toast when either
 * field is blank. Otherwise it passes both values to MainActivity as the extras "nom" and
 * "telefon" and then closes itself.
 */
package com.sylavik.emontserrat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        final EditText nom = findViewById(R.id.nom);
        final EditText telefon = findViewById(R.id.telefon);

        findViewById(R.id.registra).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of trim, a field that holds only spaces counts as empty.
                String textNom = nom.getText().toString().trim();
                String textTelefon = telefon.getText().toString().trim();
                if (textNom.isEmpty() || textTelefon.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, R.string.falten_dades, Toast.LENGTH_SHORT).show();
                    // The form stays open and keeps what was typed.
                    return;
                }
                // MainActivity registers the user on the server and opens the menu
                Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                i.putExtra("nom", textNom);
                i.putExtra("telefon", textTelefon);
                startActivity(i);
                // Finishing removes the form from the back stack, so Back from the next screen
                // does not return to it.
                finish();
            }
        });
    }
}
