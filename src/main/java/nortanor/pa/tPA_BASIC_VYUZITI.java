/*
 * Shows a one-month calendar of vehicles: each browse row is a car, and columns "1" to "31" hold a
 * one-letter code per day taken from PA01 records. Cells are coloured to match the legend labels
 * in the toolbar. Toolbar edits for year, month, plate and car id report to iEdited, which
 * schedules refreshSelect. getSelect then rebuilds the WHERE clause, stores year, month,
 * month_cond and the month bounds, and shows only the day columns that month has. For each fetched
 * row, iOnFetch fills the day cells from a per-car cache, which getSelect and onPrepareRefresh
 * empty, so cells are queried again after each filter change.
 */
package nortanor.pa;

import fastx.ctDateTime;

import freelance.PF;
import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseFetcher;
import freelance.iBrowseVisualiser;
import freelance.iEditNotification;

import java.awt.Color;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import juno.cJunoEval;

import nortanor.auta.Services;
import nortanor.auta.tAUTA_EA01;
import nortanor.tZA01;

public class tPA_BASIC_VYUZITI extends tPA_BASIC_AUTO implements iBrowseFetcher, iBrowseVisualiser, iEditNotification {

	/**
	 * Maps a car's A_KOD, as a string, to a String[32] of day codes built by iOnFetch; index 0 is
	 * unused, so index d holds day d.
	 */
	HashMap cache = new HashMap();
	/**
	 * Model column ids of the columns named "1" to "31", filled in onCreate; ids[d - 1] is the
	 * column for day d.
	 */
	int ids[] = new int[31];
	int idkod;

	cEdit ROK;
	cEdit MESIC;
	cEdit FSPZ;
	cEdit FID_AUTO;

	/**
	 * Cell colours for the day codes P, R, O, D and S; prepareToolbar shows each one on a legend
	 * label, and iGetBkColor returns them.
	 */
	static Color colP = new Color(255, 224, 224);
	static Color colR = new Color(255, 255, 160);
	static Color colO = new Color(224, 224, 255);
	static Color colD = new Color(224, 224, 224);
	static Color colS = new Color(224, 255, 224);


	/**
	 * Drops the cached day codes so that the next iOnFetch queries PA01 again.
	 */
	public void onPrepareRefresh() {
		cache.clear();
	}

	protected void prepareToolbar() {
		cx = 2;
		browse.prepareToolbar(75);
		/* create controls */
		cLabel l;
		toolbarAdd(cx, 25, 77, 21, (l = new cLabel()));
		l.setText("Rok / Měsíc");
		l.setHorizontalAlignment(cLabel.RIGHT);
		cx += 79;
		// cx2 keeps the x where the ROK edit starts, so the button row at y 50 begins under it.
		int cx2 = cx;
		this.ROK = new cEdit();
		this.ROK.setName("ROK");
		this.ROK.setType('N');
		toolbarAdd(cx, 25, 91, 21, this.ROK);
		cx += 93;
		this.MESIC = new cEdit();
		this.MESIC.setName("MESIC");
		this.MESIC.setType('N');
		toolbarAdd(cx, 25, 91, 21, this.MESIC);
		// Shows month names but stores the numbers 1 to 12, which getSelect parses with
		// string2int.
		MESIC.setSelectOptions("Leden~Únor~Březen~Duben~Květen~Červen~Červenec~Srpen~Září~Říjen~Listopad~Prosinec", "1~2~3~4~5~6~7~8~9~10~11~12");

		cx += 111;
		toolbarAdd(cx, 25, 33, 21, (l = new cLabel()));
		l.setText("RZ");
		cx += 35;
		this.FSPZ = new cEdit();
		this.FSPZ.setName("FSPZ");
		toolbarAdd(cx, 25, 91, 21, this.FSPZ);
		cx += 93;
		this.FID_AUTO = new cEdit();
		this.FID_AUTO.setName("FID_AUTO");
		toolbarAdd(cx, 25, 47, 21, this.FID_AUTO);
		cx += 116;
		toolbarAdd(cx, 25, 75, 21, (l = new cLabel()));
		l.setOpaque(true);
		l.setText(" Pronájem");
		l.setBackground(colP);
		cx += 76;
		toolbarAdd(cx, 25, 75, 21, (l = new cLabel()));
		l.setOpaque(true);
		l.setText(" Rezervace");
		l.setBackground(colR);
		cx += 76;
		toolbarAdd(cx, 25, 75, 21, (l = new cLabel()));
		l.setOpaque(true);
		l.setText(" Oprava");
		l.setBackground(colO);
		cx += 76;
		toolbarAdd(cx, 25, 75, 21, (l = new cLabel()));
		l.setOpaque(true);
		l.setText(" Dispozice");
		l.setBackground(colD);
		cx += 76;
		toolbarAdd(cx, 25, 75, 21, (l = new cLabel()));
		l.setOpaque(true);
		l.setText(" Služební");
		l.setBackground(colS);


		// The year list runs from 20 years back to next year, 22 entries, and ROK starts on the
		// current year.
		int actY = new ctDateTime().year();

		String yearOpt = null;
		for (int i = actY - 20; i <= actY + 1; i++) {
			yearOpt = cApplet.strcat(yearOpt, "~", Integer.toString(i));
		}

		ROK.setSelectOptions(yearOpt, null);
		ROK.setText("" + actY);


		// Each filter edit reports to iEdited, which schedules a refresh of the browse.
		ROK.editNotification = this;
		MESIC.editNotification = this;
		FSPZ.editNotification = this;
		FID_AUTO.editNotification = this;


		cx = cx2;

		cButton b;

		toolbarAdd(cx, 50, 133, 21, (b = new cButton()));
		b.setText("Nový záznam");
		b.setName("PB_NEWR");
		cx += 135;
		cx += 50;


		toolbarAdd(cx, 50, 120, 21, (b = new cButton()));
		b.setText("Všechny vozy");
		b.setName("PB_ALLCAR");
		cx += 122;

		toolbarAdd(cx, 50, 120, 21, (b = new cButton()));
		b.setText("Označený vůz");
		b.setName("PB_ONECAR");
		cx += 140;


		toolbarAdd(cx, 50, 140, 21, (b = new cButton()));
		b.setText("Kalendář - detail");
		b.setName("PB_CAL");
		cx += 142;

		toolbarAdd(cx, 50, 119, 21, (b = new cButton()));
		b.setText("Vůz - detail");
		b.setName("PB_CAR");
		cx += 121;


		toolbarAdd(cx, 50, 119, 21, (b = new cButton()));
		b.setText("Faktury za vůz");
		b.setName("PB_FAK");
		cx += 121;



		cy = 2;
		cx = 2;


	}

	/**
	 * Handles toolbar buttons and filter edits by name once the base class accepts them, then
	 * returns true. The current row's A_KOD is read once and used by most branches.
	 */
	public boolean onValidate(String name) {
		if (!super.onValidate(name)) {
			return false;
		}

		String kod = __b.getNamedColText("A_KOD");
		if (name.startsWith("PB_NEW")) {
			PF pf = applet.pf("pa_basic_pa01");
			if (kod != null) {
				pf.setText("ID_AUTO", kod);
				cControl c = pf.getControl("ID_AUTO");
				c.onValidate();

				cUniEval ue = pf.uniEval;
				ue.setForm(pf);
				ue.evalFormItem(c);

				int dayNo = 0;

				// With no focused column, the day comes from the first two characters of nowStr;
				// otherwise the focused column's name is parsed as the day number.
				if (__b.modelId() < 0) {
					String day = ctDateTime.nowStr().substring(0, 2);
					dayNo = cApplet.string2int(day);


				} else {
					String s = __b.cols[__b.modelId()].name;
					dayNo = cApplet.string2int(s);

				}

				// Prefills 08:00-18:00 on the chosen day only when a month and year are selected;
				// year and month are set by the last getSelect.
				if (dayNo >= 1 && dayNo <= 31 && year != null && month > 0) {

					// For day 5 of month 3 this gives "5.3.<year> 08:00" and, below, the same day
					// at 18:00.
					ctDateTime d = new ctDateTime("" + dayNo + "." + month + "." + year + " 08:00");
					ctDateTime d2 = new ctDateTime("" + dayNo + "." + month + "." + year + " 18:00");
					pf.getControl("DAT_OD").setText(d.getString());
					pf.getControl("DAT_DO").setText(d2.getString());
					pf.getControl("DAT_OD_UCT").setText(d.getString());
					pf.getControl("DAT_DO_UCT").setText(d2.getString());
					pf.getControl("DAT_DO").onValidate();
				}

				// Ends the action opened on the new form's evaluator, whether or not the dates
				// were prefilled.
				ue.endAction();
			}
		} else if ("PB_CAR".equals(name)) {
			if (kod != null) {
				PF pf = applet.pf("pa_basic_auto", false);
				pf.setText("A_KOD", kod);
				pf.load();
			}
		} else if ("PB_CAL".equals(name) && __b.modelId() > -1) {
			openDayDetail();
		} else if ("PB_FAK".equals(name)) {
			// Reads the car's KJ and, only if one is found, opens the FA01 document browse
			// filtered on it.
			sql.SqlImme("SELECT KJ FROM PAAUTA WHERE A_KOD=" + kod, 1);
			String kj = sql.SqlImmeNext();
			if (kj != null) {

				cJunoEval.dokBrowseWithCond("FA01", "A.KJ='" + kj + "'");
			}
		} else if ("FID_AUTO".equals(name)) {
			// Typing a car id fills FSPZ with that car's plate from PATP; typing a plate clears
			// FID_AUTO, so the two filters cannot point at different cars.
			sql.SqlImme("SELECT SPZ FROM PATP WHERE A_KOD=" + cApplet.string2int(getText("FID_AUTO")), 1);
			setText("FSPZ", sql.SqlImmeNext());
		} else if ("FSPZ".equals(name)) {
			setText("FID_AUTO", "");
		} else if ("PB_ALLCAR".equals(name)) {
			setText("FSPZ", "");
			setText("FID_AUTO", "");
		} else if ("PB_ONECAR".equals(name)) {
			setText("FSPZ",  __b.getNamedColText("SPZ"));
			setText("FID_AUTO", __b.getNamedColText("A_KOD"));
		}



		return true;
	}

	/**
	 * In browse mode, this object is registered as fetcher and visualiser so that iOnFetch and
	 * iGetBkColor are called. The day column ids are resolved once, and the current month is
	 * preselected.
	 */
	public void onCreate(String name) {
		super.onCreate(name);

		if (inBrowse()) {
			browse.setFetcher(this);
			browse.setVisualiser(this);
			getForm().uniEval = this;
			for (int i = 1; i <= 31; i++) {
				ids[i - 1] = __b.colID("" + i);
			}
			idkod = __b.colID("A_KOD");
			getForm().checkModifyOnCancel = false;
			MESIC.setText("" + ctDateTime.now().month());

		}
	}

	/**
	 * firstDate is the first day of the selected month, set by getSelect and read by iGetBkColor;
	 * currentDate is taken when the form is created; lastDate is the month's last second.
	 */
	protected ctDateTime firstDate = new ctDateTime();
	protected ctDateTime currentDate = new ctDateTime();
	protected ctDateTime lastDate = new ctDateTime();


	/**
	 * month_cond stays null unless both a year and a month are set; iOnFetch fills day cells only
	 * when it is non-null.
	 */
	protected String month_cond;
	protected String year;
	protected int month;

	protected String getSelect() {
		cache.clear();
		month_cond = null;
		String s = super.getSelect();
		String bas = "1=1";

		month = cApplet.string2int(MESIC.getText());
		String the_kod = FID_AUTO.getText();
		String spz = FSPZ.getText();
		year = ROK.getText();
		String vyrazene = VYRAZENE.getText();
		if (!nullStr(year) && month != 0) {
			String dd1 = "01." + month + "." + year;
			firstDate.setString(dd1);
			String dd11 = ctDateTime.sDate2SQL(dd1);
			// month_cond keeps records that overlap the month: those ending on or after its first
			// day and, below, starting on or before its last second.
			month_cond = cApplet.strcat(month_cond, " AND ", "(DAT_DO>=" + dd11 + ")");

			ctDateTime d2 = new ctDateTime(dd1);
			// Steps day by day until the month changes, then goes back one day. For a leap-year
			// February, it stops on the 1st of March, returns to the 29th and is set to 23:59:59.
			while (d2.month() == month) {
				d2.addDays(1);
			}
			d2.addDays(-1);
			d2.addTime(23, 59, 59);
			lastDate = d2;
			String dd2 = ctDateTime.date2SQL(d2);
			month_cond = cApplet.strcat(month_cond, " AND ", "(DAT_OD<=" + dd2 + ")");

		}
		// Counts the month's length upward from day 28, shows columns 28 to max and hides the
		// rest. For a leap-year February, max becomes 29, so 30 and 31 are hidden; without a year,
		// all 31 stay visible.
		if (month != 0) {
			int max = 31;
			if (!nullStr(year)) {
				ctDateTime dd = new ctDateTime("28." + month + "." + year);
				max = 28;
				while (true) {
					dd.addDays(1);
					if (dd.month() != month) {
						break;
					}
					max++;
				}
			}
			int i = 28;
			for (; i <= max; i++) {
				__b.cols[__b.colID("" + i)].visible = 'Y';
			}
			for (; i <= 31; i++) {
				__b.cols[__b.colID("" + i)].visible = 'N';
			}


			((WTXTableModel) (__b.getTable().getModel())).endShowColumns();

			for (i = 1; i <= 31; i++) {
				__b.cols[__b.colID("" + i)].editAlign = 1;
			}
		}




		// The car id is parsed to an int before it goes into the SQL text.
		if (!nullStr(the_kod)) {
			bas += " AND ";
			bas += " ( A.A_KOD=" + cApplet.string2int(the_kod) + " ) ";
		}
		if (!nullStr(spz)) {
			bas += " AND ";
			spz = spz.toUpperCase();
			// With the leading % added below, the plate's letters and digits must appear in order,
			// with anything allowed between them.
			spz = SPZ2SQL(spz);
			bas += " ( PATP.SPZ LIKE '%" + spz + "' ) ";
		}



		String prodstr;
		// "Vše" applies no filter; "Ano" keeps cars with a PROD_DAT or PREV_DAT compared against
		// the month bounds; any other value keeps only cars with neither date.
		if ("Vše".equals(vyrazene)) {
			prodstr = "1=1";
		} else if ("Ano".equals(vyrazene)) {
			int mm = cApplet.string2int(MESIC.getText());
			ctDateTime day = new ctDateTime("1." + mm + "." + ROK.getText());
			day.addTime(0, 0, 0);
			String day1 = ctDateTime.date2SQL(day);
			while (day.month() == mm) {
				day.addDays(1);
			}
			day.addDays(-1);
			day.addTime(23, 59, 59);
			String day2 = ctDateTime.date2SQL(day);
			prodstr = " ( (A.PROD_DAT IS NOT NULL OR A.PREV_DAT IS NOT NULL)  AND "
							+ "((PATP.PROVOZ_DAT<" + day2
							+ " AND (A.PROD_DAT<" + day2 + " OR A.PREV_DAT<" + day2 + ") ) "
							+ " OR (PATP.PROVOZ_DAT>" + day1 + " AND (A.PROD_DAT>" + day1 + " OR A.PREV_DAT>" + day1 + "))))";


		} else {
			prodstr = "(A.PREV_DAT IS NULL AND A.PROD_DAT IS NULL)";
		}

		s += " AND " + bas + " AND " + prodstr;


		return s;
	}

	/**
	 * Keeps only ASCII letters and digits, each followed by %, so "1AB-23" becomes "1%A%B%2%3%".
	 * Null stays null, and input without such characters gives an empty string.
	 */
	public static String SPZ2SQL(String s) {
		if (s != null) {
			String s2 = "";
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9') {
					s2 += Character.toString(c);
					s2 += "%";
				}

			}
			return s2;
		} else {
			return s;
		}
	}

	/**
	 * invokeLater runs refreshSelect on the Swing event thread after the current edit event has
	 * finished.
	 */
	public void iEdited(cControl c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				refreshSelect();
			}
		});
	}


	public void iOnFetch(int row) {

		int the_kod = cApplet.string2int(__b.getTableText(row, idkod));
		if (month_cond != null) {
			String id = Integer.toString(the_kod);
			String ss[] = (String[]) cache.get(id);
			if (ss == null) {

				// Each result row gives a #day value for DAT_OD read as an int, the type code and
				// both dates. ORDER BY 1 sorts by that day, so later-starting records overwrite
				// earlier ones on days they share.
				sql.SqlImmeRows("SELECT DISTINCT #day[DAT_OD],TYP,DAT_OD,DAT_DO FROM PA01 WHERE ID_AUTO="
								+ the_kod + " AND " + month_cond + " ORDER BY 1", 4, -1);
				ss = new String[32];
				for (int d = 1; d < 32; d++) {
					ss[d] = " ";

				}
				while (sql.result()) {
					int day = sql.SqlImmeNextInt();
					String ch = sql.SqlImmeNext();
					ctDateTime d1 = sql.SqlImmeNextDateTime();
					ctDateTime d2 = sql.SqlImmeNextDateTime();
					d1.clearTime();
					d2.clearTime();
					// Counts days inclusively once times are cleared: DAT_OD on the 3rd and DAT_DO
					// on the 5th give 3.
					int nrDays = (int) d1.daysBefore(d2) + 1;
					int r1 = cApplet.string2int(year);
					// A record begun in an earlier month or year starts filling at day 1.
					if (d1.month() < month || d1.year() < r1) {
						day = 1;
					}
					if (nrDays < 1) {
						nrDays = 1;
					} else if (nrDays > d2.day() && d2.month() == month && d2.year() == r1) {
						day = 1;
						nrDays = d2.day();
					}
					// The loop stops at index 31, so a record running past the month's end fills
					// up to the 31st, where hidden columns take the surplus.
					for (int d = day; d < 32 && nrDays > 0; d++, nrDays--) {
						ss[d] = ch;
					}
					sql.fetchNext();
				}
				cache.put(id, ss);
			}

			// Uses the same month-length count as getSelect, so only visible day columns are
			// written.
			ctDateTime dd = new ctDateTime("28." + month + "." + year);
			int max = 28;
			while (true) {
				dd.addDays(1);
				if (dd.month() != month) {
					break;
				}
				max++;
			}




			// PREV_DAT falls back to PROD_DAT when it is empty.
			String provozDat = __b.getTableText(row, __b.colID("PROVOZ_DAT"));
			String prevDat = __b.getTableText(row, __b.colID("PREV_DAT"));
			if (nullStr(prevDat)) {
				prevDat = __b.getTableText(row, __b.colID("PROD_DAT"));
			}

			// Days without a record get a marker: "~" for today, "_" when weekDay is 7 or 1, and
			// "-" for a day before PROVOZ_DAT or after the PREV_DAT/PROD_DAT date. Later checks
			// overwrite earlier ones.
			for (int d = 1; d <= max; d++) {
				if (cApplet.nullStr(ss[d]) || ss[d].equals(" ") || ss[d].equals("")) {
					ctDateTime d1 = new ctDateTime("" + d + "." + month + "." + year);
					long wd = d1.weekDay();

					if (ctDateTime.todayStr().equals(d1.getDateString())) {
						ss[d] = "~";
					} else {
						if (wd == 7 || wd == 1) {
							ss[d] = "_";
						}
					}
					if (!nullStr(provozDat)) {
						long day1 = d1.daysBefore(new ctDateTime(provozDat));
						if (day1 > 0) {
							ss[d] = "-";
						}
					}
					if (!nullStr(prevDat)) {
						long day2 = d1.daysBefore(new ctDateTime(prevDat));

						if (day2 < 0) {
							ss[d] = "-";
						}
					}
				}

				__b.setColText(row, ids[d - 1], ss[d]);
			}
		}


	}

	public void iDrawRowHeader(Graphics g, int row, int y) {
		__b.iDrawRowHeader(g, row, y);
	}

	/**
	 * The first four columns take the base class's VYRAZENE or ODSTAVENE colour, other columns
	 * below 7 keep the default colour, and the rest are coloured by their code, with white for no
	 * code.
	 */
	public Color iGetBkColor(boolean isSelected, int col, int row) {
		Color c = __b.iGetBkColor(isSelected, col, row);
		if (col < 4 && isVYRAZENE(row)) {
			return barvaVYRAZENE;
		}
		if (col < 4 && isODSTAVENE(row)) {
			return barvaODSTAVENE;
		}
		if (col < 7) {
			return c;
		}
		int id = __b.modelId(col);
		String s = __b.getTableText(row, id);

		// firstDate is moved forward by the day offset and moved back at the end, so between calls
		// it stays on the first day of the month.
		int iname = cApplet.string2int(__b.cols[id].name) - 1;
		if (iname >= 0) {
			firstDate.addDays(iname);
			// Today's column gets blue text; a day whose weekDay is 7 or 1 gets red text.
			if (currentDate.daysBefore(firstDate) == 0 && currentDate.day() == iname + 1) {
				__b.paintedTextColor = Color.blue;

			} else {
				long wd = firstDate.weekDay();
				if (wd == 7 || wd == 1) {
					__b.paintedTextColor = Color.red;
				}
			}
			firstDate.addDays(-iname);
		}

		if ("P".equals(s)) {
			return colP;
		}
		if ("R".equals(s)) {
			return colR;
		}
		if ("O".equals(s)) {
			return colO;
		}
		if ("D".equals(s)) {
			return colD;
		}
		if ("S".equals(s)) {
			return colS;
		}
		return Color.white;

	}

	public void iSetObject(cBrowse b) {
	}


	/**
	 * A day column opens pa_basic_pa01 filtered to this car's records that overlap that day.
	 * A_KOD, SPZ or VIN opens the car form, PARTNER opens NZA46, and any other column uses day 1.
	 * Year and month are read again from the toolbar.
	 */
	void openDayDetail() {
		String kod = __b.getNamedColText("A_KOD");
		String name = __b.cols[__b.modelId()].name;

		int dayNo = cApplet.string2int(name);
		year = ROK.getText();
		month = cApplet.string2int(MESIC.getText());

		if (dayNo < 1 || dayNo > 31) {

			// indexOf matches the column name as a substring of the joined list; for example,
			// "SPZ" is found at index 6.
			if ("A_KOD,SPZ,VIN".indexOf(__b.cols[__b.modelId()].name) > -1) {
				PF pf = applet.pf("pa_basic_auto", false);
				pf.setText("A_KOD", kod);
				pf.load();
				return;

			} else if ("PARTNER".indexOf(__b.cols[__b.modelId()].name) > -1) {
				cForm f = applet.pf("NZA46");
				f.getControl("PARTNER").setText(__b.getColText(__b.colID("PARTNER")));
				f.load();
				return;
			}
			dayNo = 1;
		}
		if (year == null || month <= 0) {
			return;
		}
		String dayEnd = "#CD[" + year + "-" + ctDateTime.num2zs(month) + "-" + ctDateTime.num2zs(dayNo) + " 23:59]";
		String day = "#CD[" + year + "-" + ctDateTime.num2zs(month) + "-" + ctDateTime.num2zs(dayNo) + "]";
		// Selects PA01 records that start by 23:59 of the day and end on or after its start, that
		// is, the records overlapping that day.
		String cond = "PA01.DAT_OD<=" + dayEnd + " AND PA01.DAT_DO>=" + day;
		if (kod != null) {
			cond += " AND PA01.ID_AUTO=" + kod;
		}
		cBrowseForm f = applet.wtx("pa_basic_pa01");
		tPA_BASIC_PA01 u = (tPA_BASIC_PA01) f.uniEval;
		// The setup is copied before the new form's filters are filled and its getSelect builds
		// the base condition.
		u.copySetupFrom(this);

		u.DATUM.setText("" + dayNo + "." + month + "." + year);
		if (kod != null) {
			u.FID_AUTO.setText(kod);
			sql.SqlImme("SELECT SPZ FROM PATP WHERE A_KOD=" + kod, 1);
			u.FSPZ.setText(sql.SqlImmeNext());
		}
		f.browse.setPersistantWhereAndOrder(u.getSelect() + " AND " + cond, null);


	}

	/**
	 * MSG_RELS loads the car's SC_ID and shows the items related to it. Menu 32 opens the day
	 * detail when a column is focused; otherwise it lists all PA01 records of the current car.
	 */
	public boolean onMenu(cMenu mnu) {
		switch (mnu.menuId) {
			case tAUTA_EA01.MSG_RELS: {
				sql.SqlImme("SELECT SC_ID FROM PAAUTA WHERE A_KOD=" + __b.getNamedColText("A_KOD"), 1);
				Services.showAutoRelated(sql.SqlImmeNextInt());
				return true;
			}

			case 32: {
				if (__b.modelId() > -1) {
					openDayDetail();
				} else {
					cBrowseForm f = applet.wtx("pa_basic_pa01");
					tPA_BASIC_PA01 u = (tPA_BASIC_PA01) f.uniEval;
					u.copySetupFrom(this);
					u.FID_AUTO.setText(__b.getNamedColText("A_KOD"));
					sql.SqlImme("SELECT SPZ FROM PATP WHERE A_KOD=" + __b.getNamedColText("A_KOD"), 1);
					u.FSPZ.setText(sql.SqlImmeNext());

					f.browse.setPersistantWhereAndOrder(u.getSelect() + " AND PA01.ID_AUTO=" + __b.getNamedColText("A_KOD"), null);
				}
				return true;
			}
			default:
				return super.onMenu(mnu);
		}
	}

	/**
	 * A search on SPZ is converted by tZA01.SPZ2SQL, and values for other columns pass through
	 * unchanged.
	 */
	public String browseConvertSearched(String name, String value) {
		if ("SPZ".equals(name)) {
			return tZA01.SPZ2SQL(value);
		} else {
			return value;
		}
	}
}
