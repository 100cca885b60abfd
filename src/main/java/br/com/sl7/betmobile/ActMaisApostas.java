/*
 * Lists the extra odds of one game and returns the one the user taps. onCreate reads the game id,
 * description and list positions from the launching intent. It then sends an authenticated GET to
 * CampJogosLive/getEvent when variaveis.Vivo is 1, or to CampJogo/getOdds otherwise.
 * WsMaisApostasResposta parses the matching JSON shape into JogoOdds items, fills and sorts the
 * adapter, and closes the progress dialog. onClick reads a row position from the clicked view's
 * tag and passes the chosen odd back through finishActivityWithResult.
 */
package br.com.sl7.betmobile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.MaisApostasArrayAdapter;
import br.com.sl7.betmobile.entidades.JogoOdds;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.variaveis;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMaisApostas extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Extra keys used both to receive the request and to return the result; the group and child
	 * positions come back unchanged so the caller can find its row again.
	 */
	public static final String EXTRA_CAMP_JOG_ID = "camp_jog_id";
	public static final String EXTRA_JOGO_ODD_ID = "jogo_odd_id";
	public static final String EXTRA_JOGO_ODD_DESC = "jogo_odd_desc";
	public static final String EXTRA_JOGO_ODD_KEY_TAG = "jogo_odd_key_tag";
	public static final String EXTRA_JOGO_ODD_TAXA = "jogo_odd_tx";
	public static final String EXTRA_GROUP_POSITION = "group_position"; 
	public static final String EXTRA_CHILD_POSITION = "child_position";
	public static final String EXTRA_DESC_JOGO = "desc_jogo";
	
	private int CampJogId = 0;
	private int groupPosition = 0;
	private int childPosition = 0;
	private String DescJogo = "";
 
	TextView txtMainJogoMais;
	ListView listView1Mais;
	MaisApostasArrayAdapter adpMaisApostas;
	RestClient restClient;
	ProgressDialog progressDialog;
	  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mais_apostas);
		
		Intent criadoPorIntent = getIntent();
		if (criadoPorIntent.hasExtra(EXTRA_DESC_JOGO)) {
			DescJogo = criadoPorIntent.getStringExtra(EXTRA_DESC_JOGO);
		}
		// Positions are read only when the game id is present; without it all three stay 0 and the
		// request asks for game 0.
		if (criadoPorIntent.hasExtra(EXTRA_CAMP_JOG_ID)) {
			CampJogId = criadoPorIntent.getIntExtra(EXTRA_CAMP_JOG_ID, 0);
			groupPosition = criadoPorIntent.getIntExtra(EXTRA_GROUP_POSITION, 0);
			childPosition = criadoPorIntent.getIntExtra(EXTRA_CHILD_POSITION, 0);
	    } 

		txtMainJogoMais = (TextView) this.findViewById(R.id.txtMainJogoMais);
		listView1Mais = (ListView) this.findViewById(R.id.listView1Mais);
		txtMainJogoMais.setText(DescJogo);
		
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), 
				"Atualizando dados...", true);
						
		// The default is the pre-match endpoint; the live branch replaces both the method name and
		// the controller.
		String Param1 = "getOdds";
		String Url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CampJogo/" + Param1 + "/" + String.valueOf(CampJogId);
	
		if (variaveis.Vivo == 1) {
			Param1 = "getEvent"; 
			Url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CampJogosLive/" + Param1 + "/" + String.valueOf(CampJogId);
			}
		// Only spaces are escaped, as %20; other characters are left as they are.
		Url =  Url.replace(" ", "%20");
												
		restClient = new RestClient(Url);
		restClient.setMetodoCallBack(WsMaisApostasResposta);
	    // Requests carry the token and user id saved at login.
	    restClient.AddHeader("AUTHTOKEN",variaveis.usrToken);
	    restClient.AddHeader("ID",String.valueOf(variaveis.UsrId));
	    restClient.AddHeader("IP", "::2");
	    restClient.AddHeader("Content-Type","application/json");
	    restClient.AddHeader("Accept-Encoding","gzip");   
	    restClient.executar(RestClient.RequestMethod.GET);	
 								 
	}
	
	@Override
	public void onClick(View v) {
   
		int position;

		// The tag must hold an Integer adapter position; a negative tag is ignored and nothing is
		// returned.
		position = (Integer) v.getTag();
		if(position >= 0)
		{
			JogoOdds jogoOdd = adpMaisApostas.getItem(position);
			finishActivityWithResult(jogoOdd.Jog_Odd_Id, jogoOdd.Taxa, jogoOdd.Descricao, jogoOdd.Key_Tag);
		}

	}

	private Runnable WsMaisApostasResposta = new Runnable()
	{
		public void run()
		{
			JSONObject aposta;
			JSONArray bets = null;
			
			// A new adapter is made on every reply, so a non-200 status still binds an empty list
			// and dismisses the dialog.
			adpMaisApostas = new MaisApostasArrayAdapter(ActMaisApostas.this);		
			if (restClient.getResponseCode() == 200)
			{
				// A live reply is an object with event_id and a Bets array of Id, Name, Price and
				// KeyTag; each item's game id comes from event_id, not from the intent.
				if(variaveis.Vivo == 1) {
					JSONObject object = null;
					try {
						object = new JSONObject(restClient.getResponse());
						bets = object.getJSONArray("Bets");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					if(bets != null){

	    	    		for (int i=0; i < bets.length(); i++) {
	    	    			// A bet missing any field is skipped and the loop goes on; if the
	    	    			// whole body fails to parse, bets stays null and the list stays empty.
	    	    			try {
	    						aposta = (JSONObject) bets.get(i);
	    						JogoOdds item = new JogoOdds();
	    						item.Jog_Odd_Id = aposta.getInt("Id");
	    						item.Camp_Jog_Id = object.getInt("event_id");
	    	    				item.Descricao = ((JSONObject) bets.get(i)).getString("Name");
	    	    				item.Taxa = ((JSONObject) bets.get(i)).getDouble("Price");
	    	    				item.Key_Tag = ((JSONObject) bets.get(i)).getString("KeyTag");
	    						adpMaisApostas.addItem(item);
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					} 
	    	    			
	    	    		} 
						
					}
				} else {
					// A pre-match reply is an array whose entries hold a Value field that is
					// itself a JSON string. It is parsed again to read jog_odd_id, odd_tipo,
					// descricao, taxa, cat_id, escopo and key_tag.
					JSONArray array = null;
					try {
						array = new JSONArray(restClient.getResponse());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					if(array != null){

	    	    		for (int i=0; i< array.length(); i++) {
	    	    			try {
	    						aposta = (JSONObject) array.get(i);
	    						JSONObject aposta2 = new JSONObject(aposta.getString("Value"));
	    						JogoOdds item = new JogoOdds();
	    						item.Jog_Odd_Id = aposta2.getInt("jog_odd_id");
	    						item.Camp_Jog_Id = CampJogId;
	    						item.Odd_Tipo = aposta2.getInt("odd_tipo");
	    	    				item.Descricao = aposta2.getString("descricao");
	    	    				item.Taxa = aposta2.getDouble("taxa");
	    	    				item.Cat_Id = aposta2.getInt("cat_id");
	    	    				item.Escopo = aposta2.getInt("escopo");
	    	    				item.Key_Tag = aposta2.getString("key_tag");
	    						adpMaisApostas.addItem(item);
	    					} catch (JSONException e) {
	    						e.printStackTrace();
	    					} 
	    	    			
	    	    		} 
						
					}
				}
						
			}
												
			// Sorting runs once after all items are added and before the adapter is bound to the
			// list.
			adpMaisApostas.SortData();
			listView1Mais.setAdapter(adpMaisApostas);
			
			progressDialog.dismiss(); 

		}

	};
	
	/**
	 * Sends back the game id, the chosen odd's id, rate, description and key tag, plus the
	 * positions received in the intent, with RESULT_OK.
	 */
	private void finishActivityWithResult(long jog_odd_id, double jog_odd_tx, String DescricaoAposta, String KeyTag) {

		Intent returnIntent = new Intent();
		returnIntent.putExtra(EXTRA_CAMP_JOG_ID, CampJogId);
		returnIntent.putExtra(EXTRA_JOGO_ODD_ID, jog_odd_id);
		returnIntent.putExtra(EXTRA_JOGO_ODD_TAXA, jog_odd_tx);
		returnIntent.putExtra(EXTRA_JOGO_ODD_DESC, DescricaoAposta);
		returnIntent.putExtra(EXTRA_JOGO_ODD_KEY_TAG, KeyTag);
		returnIntent.putExtra(EXTRA_GROUP_POSITION, groupPosition);
		returnIntent.putExtra(EXTRA_CHILD_POSITION, childPosition);
		setResult(RESULT_OK, returnIntent);
		finish();
		
	}  
	
}
