/*
 * Profile of the signed-in user kept in the private SharedPreferences file ltv_user_data. The
 * constructor reads every field once, and each setter updates its field and writes the same key
 * through. Instances created later see the new values, but an existing instance keeps what it
 * loaded.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.SharedPreferences;

public class User {
	
	private String id;
	private String nome;
	private String email;
	private String aniversario;
	private String operadora;
	private String estado;
	
	private Context context;
	private SharedPreferences sharedPref;
	
	public User(Context context) {
		this.context = context;
		// Missing keys load as empty strings, and callers treat an empty id as no logged-in user.
		id = getValue("id");
		nome = getValue("nome");
		email = getValue("email");
		aniversario = getValue("aniversario");
		operadora = getValue("operadora");
		estado = getValue("estado");
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id_user) {
		id = id_user;
		setValue("id", id_user);
	} 

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
		setValue("nome", nome);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		setValue("email", email);
	}

	public String getAniversario() {
		return aniversario;
	}

	public void setAniversario(String aniversario) {
		this.aniversario = aniversario;
		setValue("aniversario", aniversario);
	}

	public String getOperadora() {
		return operadora;
	}

	public void setOperadora(String operadora) {
		this.operadora = operadora;
		setValue("operadora", operadora);
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
		setValue("estado", estado);
	}
	
	private void setValue(String key, String value) {
		// Write the value
		SharedPreferences.Editor editor = sharedPref.edit();
		// A null value removes the key, so the next load reads it back as an empty string.
		editor.putString(key, value);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later read sees the value.
		editor.apply();

	}
	
	private String getValue(String key) {
		// Also assigns sharedPref, which setValue depends on; the constructor calls this before
		// any setter can run.
		sharedPref = context.getSharedPreferences(
				"ltv_user_data", Context.MODE_PRIVATE);
		return sharedPref.getString(key, "");
	}
	
}
