package nortanor.auta;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cChoice;
import freelance.cControl;
import freelance.cEdit;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.Color;

import juno.cDokForm;

public class fbfakturace extends cUniEval
{
  boolean zaloha=false;
  int v_count=0;int v_count_celk=0;int v_count_kfa=0;int v_count_ozn=0;
  int d_count=0;int d_count_celk=0;int d_count_kfa=0;int d_count_ozn=0;

  boolean proforma_ok = true;

  public void onCreate( String formName )
  {
    super.onCreate( formName );
    if ( inForm() )
    {
      form.checkModifyOnCancel = false;
    }
  }

  void setAnoText(String item,int val)
  {
    String s="";
    if (val>0) s="ANO"; else s="NE";
    setText(item,s);
  }

  void countDopl(int a_kod)
  {
    String sql_str="select count(*) from eb02 where a_kod="+a_kod+" ";
    sql.SqlImme(sql_str+" and stnd='D'",1);
    d_count=sql.SqlImmeNextInt();
    sql.SqlImme(sql_str+" and stnd='V'",1);
    v_count=sql.SqlImmeNextInt();
    sql_str=sql_str+" and rok is null";
    sql.SqlImme(sql_str+" and stnd='D'",1);
    d_count_kfa=sql.SqlImmeNextInt();
    sql.SqlImme(sql_str+" and stnd='V'",1);
    v_count_kfa=sql.SqlImmeNextInt();
    sql.SqlImme(sql_str+" and stnd='D' and tag='A'",1);
    d_count_ozn=sql.SqlImmeNextInt();
    sql.SqlImme(sql_str+" and stnd='V' and tag='A'",1);
    v_count_ozn=sql.SqlImmeNextInt();
    setAnoText("D_COUNT",d_count);
    setAnoText("D_COUNT_KFA",d_count_kfa);
    setAnoText("D_COUNT_OZN",d_count_ozn);
    setAnoText("V_COUNT",v_count);
    setAnoText("V_COUNT_KFA",v_count_kfa);
    setAnoText("V_COUNT_OZN",v_count_ozn);
  }

  void visiDopl(boolean fcel,String vtext)
  {
    int y=v_count_kfa+d_count_kfa;
    cEdit edit_DOPL = (cEdit)getControl("DOPL");
    cEdit edit_N_V = (cEdit)getControl("N_V");
    cEdit edit_N_D = (cEdit)getControl("N_D");
    boolean dop=true;
    if (y<=0) dop=false;
    if (!fcel) dop=false;
    if (y<=0)
    {
      setCtrlInfo(300,20,"L_DOPL","žádné doplňky k fakturaci");
    }
    else
    {
      if (dop)
      {
        setCtrlInfo(70,20,"L_DOPL","Fakturovat");
        setText("DOPL","1 - všechny");
        visiControl("T_DOPL",true);
        visiControl("DOPL",true);
        visiControl("L_N_D",(d_count_kfa>0));
        visiControl("N_D",(d_count_kfa>0));
        visiControl("L_N_V",(v_count_kfa>0));
        visiControl("N_V",(v_count_kfa>0));
      }
      else setCtrlInfo(300,20,"L_DOPL",vtext);
    }
    visiControl("L_DOPL",true);
    if (!dop)
    {
      visiControl("T_DOPL",dop);
      visiControl("DOPL",dop);
      visiControl("L_N_V",dop);
      visiControl("L_N_D",dop);
      visiControl("N_V",dop);
      visiControl("N_D",dop);
    }
    setText("N_V","1 - Jednotlivě");
    setText("N_D","1 - Jednotlivě");
  }

  void visiPujc(boolean vsi)
  {
    visiControl("L_PUJC",vsi);
    visiControl("L_OD",vsi);
    visiControl("L_DO",vsi);
    visiControl("PUJC_OD",vsi);
    visiControl("PUJC_DO",vsi);
  }

  public boolean run()
  {
    String sParV = getFormText("SPARN");
    String sError = ""; //<-- obsah znamená chybu
    String sError2 = ""; //<-- chyba k potvrzení

    long nDni = 0;

    //--------- KONTROLA ---------
    // Před samotným fakturováním udělat samozřejmé validace
    if (cApplet.nullStr(sParV))
      sError = "Musí být určen druh faktury.";
    if (sParV.length() > 2)
    {
      if ("VFF".equals(sParV.substring(0,3)) || "VFL".equals(sParV.substring(0,3)) || "VFU".equals(sParV.substring(0,3)))
      {
        sql.SqlImme("SELECT COUNT(*) FROM EB04 WHERE A_KOD="+cApplet.string2int(getFormText("A_KOD"))+" AND TYP_D IN ('F','L')",1);
        if (sql.SqlImmeNextInt() > 0)
        {
            cApplet.okBox("Konečná faktura už byla vytvořena","TO NEJDE");
            return false;
        }
        sql.SqlImme("SELECT COUNT(*) FROM EB03 WHERE A_KOD="+cApplet.string2int(getFormText("A_KOD"))+" AND KKAT='NVU'",1);
        if (sql.SqlImmeNextInt() <= 0)
        {
            cApplet.okBox("Chybí kalkulace nákladů (NVU)","TO NEJDE");
            return false;
        }

        // Kontrola slev
        sql.SqlImme("SELECT min(NZ173.KOD),COUNT(*) FROM EB01,EB05,NZ173,MKT_STRED WHERE EB01.A_KOD="+cApplet.string2int(getText("A_KOD"))+" AND EB05.A_KOD=EB01.A_KOD AND MKT_STRED.STRED=EB01.STRED AND EB05.KSLE=NZ173.KOD AND NZ173.K_P='P' AND EB05.SLEP>0 AND #nullvalue[EB05.SLEP_D,0]=0",2);
        String sSlevaKod = sql.SqlImmeNext();
        if (sql.SqlImmeNextInt()>0)
        {
            cApplet.okBox("Není určen poměr dělení slevy "+sSlevaKod,"TO NEJDE");
            return false;
        }
      }
    }
    if ((sParV.length() > 2) && ("VFJ".equals(sParV.substring(0,3))))
    {
      String sPujcOD = getText("PUJC_OD").trim();
      String sPujcDO = getText("PUJC_DO").trim();
      if ("".equals(sPujcOD) || "".equals(sPujcDO))
      {
        cApplet.okBox("Musí být zadáno od kdy i do kdy se počítá půjčovné","TO NEJDE");
        return false;
      }

      ctDateTime od = new ctDateTime();
      ctDateTime doo = new ctDateTime();
      od.setString(sPujcOD);
      doo.setString(sPujcDO);
      nDni = od.daysBefore(doo);

      if (nDni <= 0)
      {
        cApplet.okBox("Datum do kterého se počítá půjčovné musí být větší než to od kterého se počítá.","TO NEJDE");
        return false;
      }
    }


    //--------- PROFORMA ---------
    // odečítat nebo ne?
    if ((!proforma_ok) && (sParV.length()>2) && ("VFF".equals(sParV.substring(0,3)) || "VFL".equals(sParV.substring(0,3))))
    {
      sError2 = getText("PRO_POZN");
    }


    //--------- KONEC A DOPORUČENÍ ---------
    if (!"".equals(sError))
      cApplet.okBox(sError,"TO NEJDE");
    else // Končím validaci, pokud je něco, co se dá potvrdit, vzít to a dotázat se
      if (!"".equals(sError2) && cApplet.yesNoText(sError2+". Pokračovat bez odpočtu ?"))
        sError2 = "";

      if ("".equals(sError+sError2))
      {
        //--------- TŘÍDĚNÍ PARAMETRŮ ---------
        String sDruh = sParV.substring(0,3);
        String sN_V = getText("N_V").substring(0,1);
        if (sN_V.equals("1")) sN_V = "J";
        if (sN_V.equals("2")) sN_V = "S";
        if (sN_V.equals("3")) sN_V = "C";

        String sN_D = getText("N_D").substring(0,1);
        if (sN_D.equals("1")) sN_D = "J";
        if (sN_D.equals("2")) sN_D = "S";
        if (sN_D.equals("3")) sN_D = "C";

        String sDOPL = getText("DOPL");
        if (!cApplet.nullStr(sDOPL))
        {
          String sTmp = sDOPL.substring(0,1);
          if (sTmp.equals("1")) sDOPL = "V";
          else if (sTmp.equals("2")) sDOPL = "O";
          else sDOPL = "";
        }

        //--------- VOLÁNÍ ---------
        sql.SqlImme("SELECT VALUE FROM EAPARAMS WHERE PARAM='SQL_DB_SYS'",1);
        sql.SqlImmeNext();

        String params="";
        params  =cUniEval.par2WEB("A_KOD",getFormText("A_KOD"));
        params +=cUniEval.par2WEB("sParV",sDruh);
        params +=cUniEval.par2WEB("N_V",sN_V);
        params +=cUniEval.par2WEB("N_D",sN_D);
        String kzvd=getFormText("KZVD");
        int space=kzvd.indexOf(" ");
        if (space>0) kzvd=kzvd.substring(0,space).trim();
        params +=cUniEval.par2WEB("KZVD",kzvd);
        params +=cUniEval.par2WEB("DOPL",sDOPL);
        params +=cUniEval.par2WEB("DAT_VYS",getFormText("DAT_VYS"));
        params +=cUniEval.par2WEB("DAT_ZDAN",getFormText("DAT_ZDAN"));
        params +=cUniEval.par2WEB("DAT_SPLA",getFormText("DAT_SPLA"));
        params +=cUniEval.par2WEB("ZPUS_UHR",getFormText("ZPUS_UHR"));
        params +=cUniEval.par2WEB("DRUH_AUTA",getFormText("DRUH_AUTA"));
        params +=cUniEval.par2WEB("PUJC_OD",getFormText("PUJC_OD"));
        params +=cUniEval.par2WEB("PUJC_DO",getFormText("PUJC_DO"));
        params +=cUniEval.par2WEB("DNI_PUJC",""+nDni);
        params +=cUniEval.par2WEB("ZALOHA",getFormText("ZALOHA"));
        String hdl = "";

        FastX.XRESULT xres = cApplet.fastX().DX("nortanor_loc","bazar_faktura_calc",params);

        if (xres != null)
        {
          hdl = xres.data;
        }

        // Zpracování ...
        boolean bJDE = (hdl.length() > 2 && "OK:".equals(hdl.substring(0,3)));
        if (bJDE)
        {
          String[] field=cApplet.strTokenize(hdl.substring(3),"\u0007");
          this.form.close();

          // hodnoty mohou přijít ve tvaru NAZEV=hodnota
          int ix;
          if( (ix=field[1].indexOf('=')) != -1) field[1]=field[1].substring(ix+1,field[1].length());
          if( (ix=field[2].indexOf('=')) != -1) field[2]=field[2].substring(ix+1,field[2].length());
          if( (ix=field[3].indexOf('=')) != -1) field[3]=field[3].substring(ix+1,field[3].length());
          if( (ix=field[4].indexOf('=')) != -1) field[4]=field[4].substring(ix+1,field[4].length());
          if (field.length>5 && !cApplet.nullStr(field[5]))
            applet.warnText(field[5]);
          cDokForm.edit(cApplet.string2int(field[1]),field[2],field[3],cApplet.string2int(field[4]));
          this.form.close();
        }
        else cApplet.okBox(xres != null ? hdl : cApplet.fastX().readData,"TO NEJDE");
      }
    return true;
  }

  public void setSpla()
  {
    ctDateTime d = new ctDateTime();
    d.setString(getText("DAT_VYS"));

    if (getText("ZPUS_UHR").toUpperCase().indexOf("HOTOV")>=0)
      setText("DAT_SPLA",d.getString().substring(0,10));
    if (getText("ZPUS_UHR").toUpperCase().indexOf("PŘEVOD")>=0)
    {
      d.addDays(14);
      setText("DAT_SPLA",d.getString().substring(0,10));
    }
  }

  public void onLoad()
  {
    super.onLoad();
    if ( inForm() )
    {
      // načti si eb01.kmod a eb01.kzvd
      String kmod="";
      String kzvd="";
      int a_kod=getInt("A_KOD");
      sql.SqlImme("SELECT EB01.KMOD,EB01.KZVD FROM EB01 WHERE EB01.A_KOD="+a_kod,2);
      kmod=sql.SqlImmeNext();
      kzvd=sql.SqlImmeNext();

      countDopl(a_kod);
      cControl ctl_L_DOPL=getControl("L_DOPL");
      if (ctl_L_DOPL!=null)
      {
        if (v_count_kfa+d_count_kfa==0)
        {
          ctl_L_DOPL.setSize(300,20);
          ctl_L_DOPL.setText("žádné doplňky k fakturaci");
          ctl_L_DOPL.setVisible(true);
        }
      }
      cChoice ch=(cChoice)getControl("KZVD");
      cEdit edit_DOPL = (cEdit)getControl("DOPL");
      cEdit edit_N_V = (cEdit)getControl("N_V");
      cEdit edit_N_D = (cEdit)getControl("N_D");
      setText("DRUH_AUTA","M1 - osobní");
      visiDopl(true,"");
      sql.SqlImmeRows("SELECT KOD,NAZEV FROM NZ133 WHERE (KDE LIKE '%B%' OR KDE IS NULL) AND (BLOK='N' OR BLOK IS NULL) ORDER BY 1",2,-1);
      int r=1;
      while (sql.result())
      {
        String kod=sql.SqlImmeNext();
        String nazev=sql.SqlImmeNext();
        nazev=kod+" - "+nazev;
        if (kod.equals(kzvd)) setText("KZVD",nazev);
        ch.addItem(nazev);
        r=0;
        sql.fetchNext();
      }

      sql.SqlImme("SELECT #nullvalue[NZ137.NAZEVC,NZ137.NAZEV] FROM NZ137 WHERE NZ137.KOD='"+cApplet.strReplace(kmod,"'","''")+"'",1);
      setText("NMOD",sql.SqlImmeNext());
      sql.SqlCommit();

      ctDateTime d = new ctDateTime();
      d.setString(ctDateTime.nowStr());
      setText("DAT_VYS",d.getString().substring(0,10));
      setText("DAT_ZDAN",d.getString().substring(0,10));
      d.setString(ctDateTime.nowStr());
      d.addDays(14);
      setText("DAT_SPLA",d.getString().substring(0,10));
      setText("ZPUS_UHR","Převodním příkazem");

      cControl ctl;

      ctl = getControl("PRO_POZN");
      if (ctl != null) ctl.setForeground(Color.red);

      //--------- VOLÁNÍ ---------
      String params="";
      params+=cUniEval.par2WEB("A_KOD",getFormText("A_KOD"));
      params+=cUniEval.par2WEB("ACTION","CHECKPRO");
      FastX.XRESULT xres = cApplet.fastX().DX("nortanor_loc","bazar_faktura_calc",params);

      String hdl = "";
      if (xres != null)
      {
        hdl = xres.data;
      }
      if (hdl.length() > 2 && "OK:".equals(hdl.substring(0,3)))
      {
        String pozn = hdl.substring(3).trim();
        proforma_ok = "".equals(pozn);
        setText("PRO_POZN",pozn);
      }
    }
  }

  public boolean onMenu( cMenu menu )
  {
    switch ( menu.menuId )
    {
      case 12:
      {
        run();
        break;
      }
    }
    return super.onMenu( menu );
  }

  void visiControl(String name,boolean b)
  {
    cControl ctl;
    if ( ( ctl = getControl( name ) ) != null )
      ctl.setVisible(b);
  }

  void setCtrlInfo(int w,int h,String name,String txt)
  {
    cControl ctl;
    if ( ( ctl = getControl( name ) ) != null )
    {
      ctl.setSize(w,h);
      ctl.setText(txt);
    }
  }

  void setupControls( )
  {
  }

  public boolean onValidate( String name )
  {
    if (!super.onValidate( name )) return false;

    if (name.equals("OK"))
    {
      run();
    }
    if (name.equals("SPARN"))
    {
      String s=getText("SPARN");
      s=s.substring(2,3);
      boolean b = "AZD".indexOf(s)>=0;

      visiControl("ZALOHA",false);
      visiControl("L_ZALOHA",false);
      visiPujc(false);
      if (b)
      {
        visiControl("ZALOHA",true);
        visiControl("L_ZALOHA",true);
        setText("L_ZALOHA","Záloha");
        visiDopl(false,"na zálohových fakturách doplňky nejsou");
        visiPujc(false);
      }
      if ("J".equals(s))
      {
        setText("L_ZALOHA","Půjčovné/den");
        visiControl("ZALOHA",true);
        visiControl("L_ZALOHA",true);
        visiDopl(false,"na faktuře půjčovného doplňky nejsou");
        visiPujc(true);
      }
      if ("I".equals(s))
      {
        setText("L_ZALOHA","Provize");
        visiControl("ZALOHA",true);
        visiControl("L_ZALOHA",true);
        visiDopl(false,"na faktuře provize doplňky nejsou");
      }
      if ("AZDIJ".indexOf(s)<0)
        visiDopl(true,"");
    }
    if (name.equals("ZPUS_UHR"))
    {
      setSpla();
    }
    return true;
  }
}
