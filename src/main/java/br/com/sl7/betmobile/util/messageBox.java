/*
 * Thin wrappers that build and show Android dialogs and toasts at once, with fixed Portuguese
 * button labels. The private show sets the icon, and the public show and showAlert differ only in
 * which icon they pass.
 */
package br.com.sl7.betmobile.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class messageBox {


	private static void show(Context ctx, String titulo, String mensagem, int icone){

		AlertDialog.Builder dialogo = new AlertDialog.Builder(ctx);
		dialogo.setTitle(titulo);
		dialogo.setIcon(icone);
		dialogo.setMessage(mensagem);
		dialogo.setNeutralButton("Ok", null);
		dialogo.show();

	}

	public static final void show(Context ctx, String titulo, String mensagem){

		show(ctx, titulo, mensagem, android.R.drawable.ic_dialog_info);

	}
	
	public static final void showAlert(Context ctx, String titulo, String mensagem){

		show(ctx, titulo, mensagem, android.R.drawable.ic_dialog_alert);

	}

	/**
	 * Always uses the long duration; the overload below takes a Toast duration instead.
	 */
	public static final void toast(Context ctx, String mensagem) {
		Toast.makeText(ctx, mensagem, Toast.LENGTH_LONG).show();
	}
	
	public static final void toast(Context ctx, String mensagem, int time) {
		Toast.makeText(ctx, mensagem, time).show();
	}
	
	/**
	 * Back or an outside touch cannot dismiss it. Only "Sim" runs okListener, and "Não" just
	 * closes the dialog.
	 */
	public static final void showConfirm(Context ctx, String titulo, String mensagem, DialogInterface.OnClickListener okListener) {

		AlertDialog.Builder dialogo = new AlertDialog.Builder(ctx);
		dialogo.setTitle(titulo);
		dialogo.setIcon(android.R.drawable.ic_menu_help);
		dialogo.setMessage(mensagem);
		dialogo.setCancelable(false);
		dialogo.setPositiveButton("Sim", okListener);
		dialogo.setNegativeButton("Não", null);
		dialogo.show();

	}
		
	
}
