// Stand-in for the ERP client framework: the evaluator behind a diary (items, loading, the active item).
package crm;

import fastx.ctDateTime;

public interface DiaryController
{
  /** A new item of the diary (the diary adds it to its pane). */
  Diary.DiaryItem DiaryCreateItem(Diary diary);
  /** Adds the items of the view that begins on DAY (diary.addItem()); false = not loaded. */
  boolean DiaryLoadView(Diary diary, ctDateTime DAY);
  /** The diary's part of a form's save string. */
  String DiarySaveString(Diary diary);
  /** Shows the item in the form. */
  void DiaryOnActivateItem(Diary.DiaryItem item);
  /** Takes the form's values into the item; false keeps it active. */
  boolean DiaryOnDeactivateItem(Diary.DiaryItem item);
}
