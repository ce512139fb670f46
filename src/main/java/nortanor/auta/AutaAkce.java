package nortanor.auta;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.plus.transfers.Base64;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JFileChooser;

import juno.cJunoEval;

import swinglance.MainFrame;

public class AutaAkce extends cUniEval {

	public static final int MSG_NORTANOR = 150000;
	public static final int MSG_AUTA_AKCE = 150001;

	@Override
	public boolean onMenu(cMenu menu) {

		switch (menu.menuId) {
			case MSG_AUTA_AKCE:
				cBrowse auta_browse = getAutaBrowse();
				String akce = menu.getVariant();
				boolean ford = "xImportCenikFORD".equals(akce);
				boolean volvo = "xImportCenikVOLVO".equals(akce);
				boolean mazda = "xImportCenikMAZDA".equals(akce);
				boolean nissan = "xImportCenikNISSAN".equals(akce);
				boolean suzuki = "xImportCenikSUZUKI".equals(akce);
				boolean lr = "xImportCenikLRover".equals(akce);
				boolean jaguar = "xImportCenikJAGUAR".equals(akce);
				boolean ferrari = "xImportCenikFERRARI".equals(akce);
				boolean maserati = "xImportCenikMASERATI".equals(akce);
				boolean hyundai = "xImportCenikHYUNDAI".equals(akce);
				if (ford || volvo) {
					try {
						if (ford) {
							importCenikAUTO(new String[] { "C", "E", "V", "B", "D" }, "auta_ic.xr");
						} else if (volvo) {
							importCenikAUTO(new String[] { "Z", "S", "O", "A", "K", "B", "I" }, "auta_icv.xr");
						}
					} catch (Exception ex) {
						cApplet.handleException(ex);
					}
					return true;
				}
				if (mazda || nissan || suzuki || hyundai) {
					try {
						if (mazda) {
							importCenikAUTO(new String[] { "T" }, "auta_icm.xr");
						} else if (nissan) {
							importCenikAUTO(new String[] { "T" }, "auta_icn.xr");
						} else if (suzuki) {
							importCenikAUTO(new String[] { "T" }, "auta_ics.xr");
						} else if (hyundai) {
							importCenikAUTO(new String[] { "T" }, "auta_ich.xr");
						}
					} catch (Exception ex) {
						cApplet.handleException(ex);
					}
					return true;
				}
				if (lr || jaguar || ferrari || maserati) {
					try {
						if (lr) {
							importCenikAUTO(new String[] { "T", "I" }, "auta_icl.xr");
						} else if (jaguar) {
							importCenikAUTO(new String[] { "T", "I" }, "auta_icj.xr");
						} else if (ferrari) {
							importCenikAUTO(new String[] { "T", "I" }, "auta_ice.xr");
						} else if (maserati) {
							importCenikAUTO(new String[] { "T", "I" }, "auta_ica.xr");
						}
					} catch (Exception ex) {
						cApplet.handleException(ex);
					}
					return true;
				}
				if (auta_browse == null) {
					cApplet.errText("Otevřete seznam nových či ojetých vozů.");
					return true;
				}
				if ("xPolUCastek".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse),
							"Tag~Seznam kategorií~Nové datum vystavení~Nové datum splatnosti~Nové datum zaplacení",
							"TAG~KATEG_LIST~DVYS~DSPL~DZAP", "", "YC~YC~ND~ND~ND", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet změněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xCopyVybaveni".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse), "Tag~Kód vzorového auta~Seznam druhů",
							"TAG~A_KOD~DRUH_LIST", "", "YC~YN~YC", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xCopyUdalosti".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse), "Tag~Kód vzorového auta~Seznam událostí",
							"TAG~A_KOD~UDAL_LIST", "", "YC~YN~YC", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xCopyCastky".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse), "Tag~Kód vzorového auta~Seznam kategorií",
							"TAG~A_KOD~KATEG_LIST", "", "YC~YN~NC", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xCopySlevy".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse), "Tag~Kód vzorového auta~Seznam slev",
							"TAG~A_KOD~SLEV_LIST", "", "YC~YN~NC", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xZrusRez".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse), "Datum a čas rezervace", "DAUD", ctDateTime.now().addDays(-1).getDateTimeString(), "YD", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet zrušených záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xInsUvodDF".equals(akce)) {
					String aktualni[] = fAUTA_EA01.autoByVIN("A.A_KOD,A.OBJE");
					if (aktualni == null) {
						aktualni = new String[3];
						aktualni[0] = "";
						aktualni[1] = "";
						aktualni[2] = "";
					}
					if (applet.inputFX("Parametry akce" + cil(auta_browse), "Kód~Objednávka~Statement~Dat.vystavení DF~Mezisoučet DF~Poplatek DHD~Bonus 1~Bonus 2~Bonus 3~Mezisoučet bez DPH~DPH~Dopravní pojištění",
							"A_KOD~XXX~STAT~DVYS~CASTKA1~CASTKA2~CASTKA3~CASTKA4~CASTKA5~CASTKA6~CASTKA7~CASTKA8",
							aktualni[0] + "~" + aktualni[1], "NN~NCN~NC~YD~YN~YN~YN~YN~YN~YN~YN~YN", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xInsDobr".equals(akce)) {
					if (applet.inputFX("Parametry akce" + cil(auta_browse),
							"Kód~VIN (alternativa ke kódu)~Č.dobropisu~Dat.vystavení~Celková částka~DPH~Dopravní pojištění",
							"A_KOD~VIN~CDOB~DVYS~CASTKA1~CASTKA2~CASTKA3", "", "NN~NC~YC~YD~YN~YN~YN", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("_act", akce))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xUrokyMesicSelect".equals(akce)) {
					if (applet.inputFX("Parametry akce (provede se pro označené vozy)"+ cil(auta_browse), "Rok~Měsíc",
							"ROK~MESIC", "", "YN~YN", "dx",
							par("File", "auta_uroky.xr") + par("BAZAR", je_bazar(auta_browse)) + par("IDS", auta_browse.selectedValues("A_KOD", ",")))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xUrokyKeDniSelect".equals(akce)) {
					if (applet.inputFX("Parametry akce (provede se pro označené vozy)"+ cil(auta_browse), "Ke dni",
							"DO", "", "YD", "dx",
							par("File", "auta_uroky.xr") + ea0(auta_browse) + par("BAZAR", je_bazar(auta_browse)) + par("IDS", auta_browse.selectedValues("A_KOD", ",")))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xUrokyMesicAll".equals(akce)) {
					if (applet.inputFX("Parametry akce (provede se pro všechny vozy)"+ cil(auta_browse), "Rok~Měsíc~Druh",
							"ROK~MESIC~BAZAR", "", "YN~YN~:>0-Nové vozy;1-Bazar", "dx",
							par("File", "auta_uroky.xr") + ea0(auta_browse))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xUrokyKeDniAll".equals(akce)) {
					if (applet.inputFX("Parametry akce (provede se pro všechny vozy)"+ cil(auta_browse), "Ke dni~Druh",
							"DO~BAZAR", "", "YD~:>0-Nové vozy;1-Bazar", "dx",
							par("File", "auta_uroky.xr") + ea0(auta_browse))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet doplněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				} else if ("xEA_carstatus".equals(akce)) {
					if(cApplet.fastX().DX("../reports/ea_carstatus.xr", "")!=null){
						cJunoEval.report("../../nortanor/reports/ea_carstatus_data", null);
					}
				} else if ("xNDF".equals(akce)) {
					sql.SqlImme("SELECT FC_POZN FROM " + (je_bazar(auta_browse).equals("1") ? "EB01" : "EA01") + " WHERE A_KOD=" + auta_browse.getNamedColInt("A_KOD"), 1);
					String pozn = sql.SqlImmeNext();
					if (applet.inputFX("Parametry akce (provede se pro OTAGOVANÉ vozy)"+ cil(auta_browse),
							"Tag~Částka~Datum vystavení~Datum splatnosti~Datum zaplacení~Var. symbol~Poznámka",
							"TAG~DEV~DVYS~DSPL~DZAP~VAR_SYMB~TEXT", "~~~~~~"+pozn, "YC~YN~ND~ND~ND~NC~NC", "dx",
							par("File", "auta_events.xr") + ea0(auta_browse) + par("IDS", auta_browse.getNamedColText("A_KOD")) + par("_act", "xNDF"))) {
						if (cApplet.fastX().ok()) {
							cApplet.okBox("Počet změněných záznamů: " + cApplet.fastX().readData + ".", "Informace");
						}
					}
				}
				return true;
		}
		return false;
	}

	// The first six characters of the chosen file name form the prefix of every set file (prefix_SET.csv) in the same folder.
	public static void importCenikAUTO(String[] sady, String xr) throws Exception {
		JFileChooser import_chooser = new JFileChooser();
		cApplet.FileFilter import_filter = new cApplet.FileFilter("csv");
		import_chooser.setFileFilter(import_filter);
		import_chooser.setMultiSelectionEnabled(false);
		int result = import_chooser.showOpenDialog(MainFrame.frame());
		if (result == JFileChooser.APPROVE_OPTION) {
			File f_load = import_chooser.getSelectedFile();
			int pos = f_load.getAbsolutePath().lastIndexOf("\\");
			if (pos == -1) {
				pos = f_load.getAbsolutePath().lastIndexOf("/");
			}
			String adr = f_load.getAbsolutePath().substring(0, pos + 1);
			String filename = f_load.getName().substring(0, 6);
			for (int i = 0; i < sady.length; i++) {
				String f_name = filename + "_" + sady[i] + ".csv";
				String f_name_abs = adr + f_name;
				File f = new File(f_name_abs);
				FileInputStream in_data = new FileInputStream(f);
				byte[] data = new byte[(int) f.length()];
				in_data.read(data);
				in_data.close();
				String xrdata = "File=file_upload.xr\u0007"
						+ "NAME=" + f_name + "\u0007"
						+ "DIR=nortanor_loc\\temp";
				xrdata += "\u0007BASE64DATA=" + FastX.string2WEB(new String(Base64.encode(data)));
				cApplet.fastX().fastx("dx", xrdata);
				if (!cApplet.fastX().ok()) {
					throw new RuntimeException("Operace přerušena.");
				}
			}
			String viewdata = xr + "\u0007" + "NAME=" + filename + "\u0007" + "DIR=nortanor_loc\\temp";
			cApplet.instance().viewdx(viewdata);
		}
	}

	cBrowse getAutaBrowse() {
		cForm frm = applet.selectedForm();
		if (frm == null) {
			return null;
		}
		if (!(frm instanceof cBrowseForm)) {
			return null;
		}
		cBrowseForm bf = (cBrowseForm) frm;
		if (!bf.getName().toUpperCase().startsWith("AUTA_E")) {
			return null;
		}
		return bf.browse;
	}

	String je_bazar(cBrowse b) {
		if (b == null) {
			return "";
		}
		return b.getSelect().indexOf("EB01") > -1 ? "1" : "";
	}

	String cil(cBrowse b) {
		if (b == null) {
			return "";
		}
		return b.getSelect().indexOf("EB01") > -1 ? " [ojeté vozy]" : " [nové vozy]";
	}

	static String ea0(cBrowse b) {
		if (b == null) {
			return "";
		}
		return b.getSelect().indexOf("EB01") > -1 ? par("EA0", "EB0") : par("EA0", "EA0");
	}

}
