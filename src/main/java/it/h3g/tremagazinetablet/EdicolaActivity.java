/*
 * Runs the newsstand screen: a gallery of issues from the shared list in Variabili, plus two fixed
 * slots for the tariff sheet and the latest issue, each with a thumbnail and a button. init looks
 * up the views, starts the thumbnail and banner downloads and wires the dialogs. onResume then
 * sets every button through settaPulsante, which picks read or download by whether the issue's PDF
 * exists under the library folder. A download, a failed or cancelled download, and a deletion all
 * end by calling settaPulsanti again, so buttons follow the files on disk. The path
 * library/anno/mese/id/titolo.pdf is built in three places, and all three must stay identical.
 */
package it.h3g.tremagazinetablet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cx.hell.android.elementi.Rivista;
import cx.hell.android.strumenti.OnRivistaCancellata;
import cx.hell.android.strumenti.RivisteAdapter;
import cx.hell.android.strumenti.Stringhe;
import cx.hell.android.strumenti.Variabili;

import debugger.MyDebugger;

import it.h3g.tremagazinetablet.dialog.Info;
import it.h3g.tremagazinetablet.dialog.Iscriviti;

import java.io.File;

import peldatra.megalibreria.file.CancellaDirectory;
import peldatra.megalibreria.file.OnImageDownloadedListener;
import peldatra.megalibreria.file.ScaricaFileProgressivo;
import peldatra.megalibreria.file.ScaricaImmaginiSuFile;
import peldatra.megalibreria.listener.OnFileCancellatoListener;
import peldatra.megalibreria.listener.OnFileDownloadedListener;
import peldatra.megalibreria.rete.VerificaStatoRete;
import peldatra.megalibreria.strumenti.CaricamentoProgressivoDialog;
import peldatra.megalibreria.strumenti.IntentComuni;

public class EdicolaActivity extends SfogliatoreApp {
	
	private Gallery galleria;
	private ImageView iscriviti;
	private ImageView info;
	
	/**
	 * Action buttons whose image switches between the read and download icons: datiRivista follows
	 * the gallery's selected issue, datiUltimo the latest issue, datiTariffe the tariff sheet.
	 */
	private ImageView datiRivista;
	private ImageView datiUltimo;
	private ImageView datiTariffe;
	
	/**
	 * Border frames drawn around the two fixed thumbnails; they are resized to the image's aspect
	 * ratio once it loads.
	 */
	private ImageView bordoRivista;
	private ImageView bordoTariffe;
	
	/**
	 * Tap targets laid over the fixed thumbnails; they get the same layout params as the borders
	 * and the same listeners as the matching buttons.
	 */
	private ImageView thumbRivistaClick;
	private ImageView thumbTariffeClick;
	
	private ImageView thumbRivista;
	private ImageView thumbTariffe;
	
	private TextView testoRivista;
	private TextView testoUltimo;
	private TextView testoTariffe;
	private TextView sottotestoUltimo;
	private TextView sottotestoTariffe;
	
	private ImageView advertising;
	private ImageView fumettoArchivio;
	
	/**
	 * An issue with this id is shown in the viewer with the title prefix "Tariffario di ".
	 */
	public static final int ID_TARIFFE = 9999;
	
	/**
	 * Set when init fails: the screen then shows only the dialog that restarts the app.
	 */
	private boolean erroreInit = false;
	
	/**
	 * Button images: LEGGI when the issue's PDF is on disk, SCARICA when it is not.
	 */
	private static final int LEGGI = R.drawable.leggi_click;
	private static final int SCARICA = R.drawable.scarica_click;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.edicola);
        
        // Requests a 32-bit RGBA window surface instead of the device default format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        
        // Any exception from init shows a dialog. Both its button and cancelling it finish this
        // activity and start SplashActivity.
        try{
        	this.init();
        }
        catch(Exception ex){
        	erroreInit = true;
        	AlertDialog alert = new AlertDialog.Builder(this).create();
        	alert.setTitle("Attenzione.");
        	alert.setMessage("Si è verificato un errore imprevisto. L'applicazione verrà riavviata.");
        	alert.setIcon(R.drawable.icon);
        	alert.setButton("Ok",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					EdicolaActivity.this.finish();
					IntentComuni.getInstance().avviaIntent(EdicolaActivity.this, SplashActivity.class);
				}
        		
        	});
        	alert.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					EdicolaActivity.this.finish();
					IntentComuni.getInstance().avviaIntent(EdicolaActivity.this, SplashActivity.class);
				}
			});
        	alert.show();
        }
    }
	
	@Override
	protected void onResume() {
		// After a failed init the view fields may be unset, so the gallery and buttons are not
		// touched and only the restart dialog is shown.
		if(!erroreInit){
			this.popolaGallery();
			this.settaPulsanti();
		}
		super.onResume();
	}
	
	@Override
	protected void init(){
		super.init();
		
		this.datiTariffe = (ImageView) findViewById(R.id.edicola_tariffe_pulsante);
		this.datiUltimo = (ImageView) findViewById(R.id.edicola_ultima_pulsante);
		this.datiRivista = (ImageView) findViewById(R.id.edicola_rivista_pulsante);
		
		this.testoTariffe = (TextView) findViewById(R.id.edicola_tariffe_testo);
		this.testoUltimo = (TextView) findViewById(R.id.edicola_ultima_testo);
		this.testoRivista = (TextView) findViewById(R.id.edicola_rivista_testo);
		
		this.sottotestoUltimo = (TextView) findViewById(R.id.edicola_ultima_sottotesto);
		this.sottotestoTariffe = (TextView) findViewById(R.id.edicola_tariffe_sottotesto);
		
		this.thumbTariffe = (ImageView) findViewById(R.id.edicola_tariffe_immagine);
		this.thumbRivista = (ImageView) findViewById(R.id.edicola_ultima_immagine);
		
		this.thumbTariffeClick = (ImageView) findViewById(R.id.edicola_tariffe_immagine_click);
		this.thumbRivistaClick = (ImageView) findViewById(R.id.edicola_ultima_immagine_click);
		
		this.bordoTariffe = (ImageView) findViewById(R.id.edicola_tariffe_immagine_bordo);
		this.bordoRivista = (ImageView) findViewById(R.id.edicola_ultima_immagine_bordo);
		
		this.galleria = (Gallery) findViewById(R.id.edicola_galleria);
		
		this.iscriviti = (ImageView) findViewById(R.id.edicola_iscrizione);
		this.info = (ImageView) findViewById(R.id.edicola_info);
		
		this.fumettoArchivio = (ImageView) findViewById(R.id.edicola_fumetto_archivio);
		// Width is 35% of the screen in both orientations, for example 448 px on a 1280 px wide
		// screen. The params class differs per orientation because it must match the type of the
		// bubble's parent in each layout.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			this.fumettoArchivio.setLayoutParams(new LayoutParams((int)(getResources().getDisplayMetrics().widthPixels * 0.35), LayoutParams.WRAP_CONTENT));
		}
		else{
			this.fumettoArchivio.setLayoutParams(new android.widget.LinearLayout.LayoutParams((int)(getResources().getDisplayMetrics().widthPixels * 0.35), LayoutParams.WRAP_CONTENT));
		}
		
		this.advertising = (ImageView) findViewById(R.id.edicola_adv_layout);
		
		this.testoTariffe.setTypeface(helveticaLt);
		this.testoUltimo.setTypeface(helveticaLt);
		this.testoRivista.setTypeface(helveticaLt);
		
		this.sottotestoUltimo.setTypeface(helveticaLt);
		this.sottotestoTariffe.setTypeface(helveticaLt);
		
		// Tariff thumbnail download. Its listener sizes the border and tap overlay to the image,
		// falling back to the app icon when the download fails.
		ScaricaImmaginiSuFile s = new ScaricaImmaginiSuFile(EdicolaActivity.this, thumbTariffe, Variabili.getInstance().getTariffa().getThumbBig(), false);
		s.setOnImageDownloaded(new OnImageDownloadedListener() {
			
			@Override
			public void onImageNotDownloaded() {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				thumbTariffe.setImageBitmap(b);
				int h = thumbTariffe.getMeasuredHeight();
				// Width is the image width scaled to the view's height, plus half of padding_fit.
				// For a 300x400 bitmap, a 200 px height and a 10 px padding_fit: 300*200/400 =
				// 150, plus 5, gives 155. The first part uses integer division.
				LayoutParams rl = new LayoutParams((int)(((b.getWidth()*h)/b.getHeight())+(EdicolaActivity.this.getResources().getDimension(R.dimen.padding_fit))/2), h);
				rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				bordoTariffe.setLayoutParams(rl);
				thumbTariffeClick.setLayoutParams(rl);
				bordoTariffe.setImageDrawable(EdicolaActivity.this.getResources().getDrawable(R.drawable.bordino_fucsia));
			}
			
			@Override
			public void onImageDownloaded(final Bitmap b) {
				// The bitmap is not set here, so the view's measured height is read on a Handler
				// 100 ms later rather than at once. The layout params are then computed from that
				// later value.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {							
						int height = thumbTariffe.getMeasuredHeight();
						LayoutParams rl = new LayoutParams((int)(((b.getWidth()*height)/b.getHeight())+(EdicolaActivity.this.getResources().getDimension(R.dimen.padding_fit))/2), height);
						rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						
						bordoTariffe.setLayoutParams(rl);
						thumbTariffeClick.setLayoutParams(rl);
						bordoTariffe.setImageDrawable(EdicolaActivity.this.getResources().getDrawable(R.drawable.bordino_fucsia));
					}
				}, 100);
			}
		});
		s.execute();
		
		// Same sizing flow as for the tariff slot, applied to the latest issue's thumbnail, border
		// and overlay.
		s = new ScaricaImmaginiSuFile(EdicolaActivity.this, thumbRivista, Variabili.getInstance().getUltima().getThumbBig(), false);
		s.setOnImageDownloaded(new OnImageDownloadedListener() {
			@Override
			public void onImageNotDownloaded() {
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				thumbRivista.setImageBitmap(b);
				int h = thumbRivista.getMeasuredHeight();
				LayoutParams rl = new LayoutParams((int)(((b.getWidth()*h)/b.getHeight())+(EdicolaActivity.this.getResources().getDimension(R.dimen.padding_fit))/2), h);
				rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				
				bordoRivista.setLayoutParams(rl);
				thumbRivistaClick.setLayoutParams(rl);
				bordoRivista.setImageDrawable(EdicolaActivity.this.getResources().getDrawable(R.drawable.bordino_fucsia));
			}
			
			@Override
			public void onImageDownloaded(final Bitmap b) {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {							
						int height = thumbRivista.getMeasuredHeight();
						LayoutParams rl = new LayoutParams((int)(((b.getWidth()*height)/b.getHeight())+(EdicolaActivity.this.getResources().getDimension(R.dimen.padding_fit))/2), height);
						rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						
						bordoRivista.setLayoutParams(rl);
						thumbRivistaClick.setLayoutParams(rl);
						bordoRivista.setImageDrawable(EdicolaActivity.this.getResources().getDrawable(R.drawable.bordino_fucsia));
					}
				}, 100);
			}
		});
		s.execute();
		
		// Banner image. Its flag is true, unlike the thumbnails, and it gets no sizing listener. A
		// tap opens the banner's link URL in a browser.
		s = new ScaricaImmaginiSuFile(EdicolaActivity.this, advertising, Variabili.getInstance().getBanner().getUrlImmagine(), true);
		s.execute();
		
		advertising.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(IntentComuni.getInstance().apriBrowser(Variabili.getInstance().getBanner().getUrlLink()));
			}
		});
		
		// Deleting an issue removes its PDF, so both fixed buttons and the gallery are
		// re-evaluated from disk.
		super.setOnRivistaCancellata(new OnRivistaCancellata() {
			
			@Override
			public void onCancellata() {
				settaPulsanti();
			}
		});
		
		iscriviti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Iscriviti i = new Iscriviti(EdicolaActivity.this);
				i.show();
			}
		});
		
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Info i = new Info(EdicolaActivity.this);
				i.show();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Exit confirmation. setCancelable(false) keeps the back key from dismissing it, so only
		// "Si" or "No" closes it.
		AlertDialog builder = new AlertDialog.Builder(this).create();
        builder.setMessage("Vuoi chiudere l'applicazione?");
        builder.setCancelable(false);		
		builder.setButton("Si", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Resets the shared selected index before finishing, so the next popolaGallery
				// starts the gallery at position 0.
				rivistaAttuale = 0;
				offline = false;
				EdicolaActivity.this.finish();
			}				
        });
         
        builder.setButton2("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
               }
         });   
        builder.show();
	}
	
	private void popolaGallery(){
		// Builds a new adapter over the shared issue list on every call, so items drawn from the
		// list show its current state.
		galleria.setAdapter(new RivisteAdapter(EdicolaActivity.this, Variabili.getInstance().getListaRiviste()));
		galleria.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected position is stored in rivistaAttuale, so setSelection restores it
				// on the next rebuild. Every issue's selezionato flag is cleared before this one
				// is set, so exactly one item is flagged.
				rivistaAttuale = position;
				Rivista r = Variabili.getInstance().getListaRiviste().get(position);
				for(int i = 0; i < Variabili.getInstance().getListaRiviste().size(); i++)
					Variabili.getInstance().getListaRiviste().get(i).setSelezionato(false);
				r.setSelezionato(true);
				// The gallery's button gets no thumbnail overlay (null), so only datiRivista is
				// switched between read and download.
				settaPulsante(r,null,datiRivista,false);
				testoRivista.setText(Variabili.getInstance().getListaRiviste().get(position).getTitolo());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		galleria.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// performAction runs only for the item whose selezionato flag onItemSelected has
				// set. A tap on any other item does nothing here.
				if(Variabili.getInstance().getListaRiviste().get(position).isSelezionato())
					Variabili.getInstance().getListaRiviste().get(position).performAction(EdicolaActivity.this);
			}
		});
		galleria.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false reports the long press as not consumed to the gallery.
				Variabili.getInstance().getListaRiviste().get(position).performLongAction(EdicolaActivity.this);
				return false;
			}
		});
		// Alpha 1 draws unselected items fully opaque instead of dimmed.
		galleria.setUnselectedAlpha(1);
		// Restores the last selected issue; this fires onItemSelected, which updates datiRivista
		// and testoRivista.
		galleria.setSelection(rivistaAttuale);
	}
	
	/**
	 * Refreshes the two fixed slots, then rebuilds the gallery, which in turn refreshes the
	 * selected issue's button. It is called on resume, after a download finishes, after a failed
	 * or cancelled download is cleaned up, and after a deletion.
	 */
	public void settaPulsanti(){
		settaPulsante(Variabili.getInstance().getTariffa(), thumbTariffeClick,datiTariffe,true);	
		settaPulsante(Variabili.getInstance().getUltima(), thumbRivistaClick,datiUltimo,false);
		
		popolaGallery();
	}
	
	public void downloadRivista(final Rivista r,final boolean tariffe){
		
		// Must match the path tested in settaPulsante and opened in settaPulsanteLeggi; otherwise
		// a downloaded issue would still show the download button. pathThumb is the thumbnail
		// location inside the same issue folder, handed to the downloader.
		final String pathRivista = Variabili.getInstance().getLibreria() + "/" + r.getAnno() + "/" + r.getMese()+ "/" + r.getId() + "/" + r.getTitolo() + ".pdf";
		final String pathThumb = Variabili.getInstance().getLibreria() + "/" + r.getAnno() + "/" + r.getMese()+ "/" + r.getId() + "/thumb";
		
		MyDebugger.print("FROM " + r.getUrlDownload());
		
		ScaricaFileProgressivo sfp = new ScaricaFileProgressivo(EdicolaActivity.this, r.getUrlDownload(), r.getThumbBig(),pathRivista,pathThumb);
		sfp.setOnFileDownloadedListener(new OnFileDownloadedListener() {
			
			@Override
			public void onFileDownloaded() {
				// Buttons are refreshed first, so the issue's slot shows the read button on
				// return. Orientation is unlocked, then the new PDF opens in OpenFileActivity with
				// the same title rule as the read button.
				EdicolaActivity.this.settaPulsanti();
				EdicolaActivity.this.sbloccaOrientamento();
				
				Intent i = new Intent();
				File pdf = new File(pathRivista);
				String tipo = "";
		        if(r.getId() == ID_TARIFFE){
		        	tipo = "Tariffario di ";
		        }
		        
		        // The title is the month text taken from Stringhe.MESI at index getMese, then the
		        // year, with "Tariffario di " in front for the tariff id.
		        i.putExtra("titolo", tipo + Stringhe.MESI[r.getMese()] + " " + r.getAnno());
		        i.setDataAndType(Uri.fromFile(pdf), "application/pdf");
		        
		        i.setClass(EdicolaActivity.this, OpenFileActivity.class);
		        EdicolaActivity.this.startActivity(i);
			}
			
			@Override
			public void onDownloadError() {
				// The failed download's files are removed; buttons are reset only after the
				// deletion finishes.
				cancellaDownload(pathRivista);
			}
			
			@Override
			public void onDownloadStarted(CaricamentoProgressivoDialog dialog) {
				// Orientation stays locked while the progress dialog is up, so a rotation cannot
				// recreate the activity mid-download. The dialog's dismissal unlocks it, whether
				// the download ended, failed or was cancelled.
				EdicolaActivity.this.bloccaOrientamento();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						EdicolaActivity.this.sbloccaOrientamento();
					}
				});
			}
		});
		
		// Cancelling the progress dialog removes the partial download the same way a download
		// error does.
		sfp.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancellaDownload(pathRivista);
			}
		});
		sfp.execute();
	}
	
	/**
	 * The buttons are set again once the partial file is gone, not while it is still on disk.
	 */
	private void cancellaDownload(String pathRivista){
		CancellaDirectory cd = new CancellaDirectory(pathRivista);
		cd.setOnFileCancellatoListener(new OnFileCancellatoListener() {
			@Override
			public void onCancellato() {
				settaPulsanti();
			}
		});
		cd.execute();
	}
	
	private void settaPulsante(Rivista r,ImageView thumb,ImageView dati,boolean tariffe){
		// The choice rests only on whether a file exists at this exact path.
		if(new File(Variabili.getInstance().getLibreria() + "/" + r.getAnno() + "/" + r.getMese()+ "/" + r.getId() + "/" + r.getTitolo() + ".pdf").exists()){
			settaPulsanteLeggi(r,thumb,dati,tariffe);
		}
		else{
			settaPulsanteDownload(r,thumb,dati,tariffe);
		}
	}

	private void settaPulsanteDownload(final Rivista r,ImageView thumb,ImageView dati,final boolean tariffe) {
		OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The download starts only if the network check passes; that check is also passed
				// the activity and true.
				if(VerificaStatoRete.getInstance().verificaOnClick(EdicolaActivity.this,true))
					downloadRivista(r,tariffe);
			}
		};
		
		if(thumb != null){
			// Clears any delete-on-long-press listener left over from an earlier read state of the
			// same view.
			thumb.setOnLongClickListener(null);
			thumb.setOnClickListener(click);
		}
		
		if(dati != null){
			// The button image changes together with its listener, so the icon always matches what
			// a tap does.
			dati.setImageResource(SCARICA);
			dati.setOnLongClickListener(null);
			dati.setOnClickListener(click);
		}
	}
	
	private void settaPulsanteLeggi(final Rivista r,ImageView thumb,ImageView dati,boolean tariffe){
		OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
		        // Same folder layout as the download path, here built from the library's absolute
		        // path.
		        File pdf = new File(Variabili.getInstance().getLibreria().getAbsolutePath() + "/" + r.getAnno() + "/" + r.getMese()+ "/" + r.getId() + "/" + r.getTitolo() + ".pdf");
		        String tipo = "";
		        if(r.getId() == ID_TARIFFE){
		        	tipo = "Tariffario di ";
		        }
		        
		        i.putExtra("titolo", tipo + Stringhe.MESI[r.getMese()] + " " + r.getAnno());
		        i.setDataAndType(Uri.fromFile(pdf), "application/pdf");
		        
		        i.setClass(EdicolaActivity.this, OpenFileActivity.class);
		        EdicolaActivity.this.startActivity(i);
			}
		};
		
		OnLongClickListener longClick = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press offers deletion of the downloaded issue; after it, the activity's
				// OnRivistaCancellata listener resets the buttons.
				cancellaRivistaDialog(EdicolaActivity.this,r);
				// The long press is consumed, so its release opens no issue.
				return true;
			}
		};
		
		if(thumb != null){
			thumb.setOnClickListener(click);
			thumb.setOnLongClickListener(longClick);
		}
		
		if(dati != null){
			dati.setImageResource(LEGGI);
			dati.setOnClickListener(click);
			dati.setOnLongClickListener(longClick);
		}
	}
	
}
