// Stand-in for the ERP client framework: pictures of the current record of a browse (the app's file
// prefix+key+".jpg"; a blank picture when there is none).
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cUniEval;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageToolbar extends JPanel
{
  /** The column naming the picture; the first column when not set. */
  public String KEY_COLUMN;
  final String prefix;
  final cBrowse browse;
  final JLabel picture=new JLabel();

  public ImageToolbar(cBrowse b, String pathPrefix, String acmRight)
  {
    browse=b; prefix=pathPrefix;
    add(picture);
    if (cUniEval.acmGranted(acmRight)) b.getTable().getSelectionModel().addListSelectionListener(e -> { if (!e.getValueIsAdjusting()) showRecord(); });
  }

  void showRecord()
  {
    String key=browse.getNamedColText(KEY_COLUMN!=null? KEY_COLUMN : browse.cols.length>0? browse.cols[0].name : null);
    picture.setIcon(key==null? null : cApplet.icon("/"+prefix+key+".jpg"));
    picture.setToolTipText(key==null? null : prefix+key+".jpg");
  }
}
