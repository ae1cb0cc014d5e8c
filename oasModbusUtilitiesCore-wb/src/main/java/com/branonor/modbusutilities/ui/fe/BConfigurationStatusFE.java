/*
 * Workbench field editor for ConfigurationStatus values, which are a set of bit flags. When
 * read-only it shows the status text in a text field. Otherwise it shows a row of check boxes, one
 * per flag, sorted by ordinal. Loading a value and changing read-only mode both go through
 * rebuild, which shares the cached items array and the current status. Saving folds the check
 * boxes back into a bit set and makes a new status from it.
 */
package com.branonor.modbusutilities.ui.fe;

import com.branonor.modbusutilities.configuration.BConfigurationStatus;

import java.util.Comparator;

import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType(
   agent = @AgentOn(
      types = { "oasModbusUtilitiesCore:ConfigurationStatus" },
      requiredPermissions = "r"
   )
)
public class BConfigurationStatusFE extends BWbFieldEditor implements Comparator<BConfigurationStatusFE.Item>
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConfigurationStatusFE.class);
//@formatter:on
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/       
  
  protected void doSetReadonly(boolean readonly)
  {
    // Read-only mode decides between the text field and the check boxes, so the content has to be
    // rebuilt whenever it changes.
    rebuild();
  }
  
  protected void doLoadValue(BObject value, Context cx)
  {
    this.status = (BConfigurationStatus)value;
    rebuild();
  }
  
  protected BObject doSaveValue(BObject value, Context cx)
  {
    // Saving starts from zero, and each item sets or clears only its own mask. For example, with
    // boxes for ordinals 1 and 4 checked, the saved bits are 5.
    int bits = 0;
    for(int i = 0; i < items.length; ++i)
      bits = items[i].save(bits);
    return BConfigurationStatus.make(bits);
  }
  
  private void rebuild()
  {
    if (isReadonly())
    {
      String str = status.toString();
      if (getContent() instanceof BTextField)
      {
        BTextField text = (BTextField) getContent();
        text.setText(str);
      }
      else
      {
        // The field is at least 40 columns wide and widens for longer text.
        int len = Math.max(str.length(), 40);
        setContent(new BTextField(str, len, false));
      }
      // Dropping the items makes the check box grid be built again once the editor becomes
      // editable.
      items = null;
      return;
    }
    // The grid is built only once. Later loads just refresh the check box states.
    if (items == null)
    {
      // one check box per status flag, ordered by ordinal
      int[] ordinals = BConfigurationStatus.ok.getOrdinals();
      items = new Item[ordinals.length];
      for(int i = 0; i < items.length; ++i)
        items[i] = new Item(ordinals[i]);
      SortUtil.sort(items, items, this);
      // The grid has one column per item, so all check boxes sit in a single row.
      BGridPane pane = new BGridPane(items.length);
      for(int i = 0; i < items.length; ++i)
      {
        Item item = items[i];
        pane.add("c" + i, item.checkBox);
        // Any click on a check box marks the editor as modified.
        linkTo("lk" + i, item.checkBox, BCheckBox.actionPerformed, setModified);
      }
      setContent(pane);
    }
    
    for(int i = 0; i < items.length; ++i)
      items[i].load(status.getBits());
  }
  
  @Override
  public int compare(Item x, Item y)
  {
    // Gives ascending ordinal order for the sort above.
    if (x.ordinal < y.ordinal) return -1;
    if (x.ordinal == y.ordinal) return 0;
    return 1;
  }
  
  class Item
  {
    Item(int ordinal)
    {
      this.ordinal = ordinal;
      this.checkBox = new BCheckBox(BConfigurationStatus.ok.getDisplayTag(ordinal, null));
    }
    
    // the ordinal is used as the flag's bit mask
    void load(int bits)
    {
      // For example, bits 5 with ordinal 4 selects the box, and with ordinal 2 clears it.
      checkBox.setSelected((bits & ordinal) != 0);
    }
    
    int save(int bits)
    {
      if (checkBox.isSelected())
        bits |= ordinal;
      else
        bits &= ~ordinal;
      return bits;
    }
    
    int ordinal;
    BCheckBox checkBox;
  }
  
  private Item[] items;
  // Starts as ok, so rebuild has a status to show before any value is loaded.
  private BConfigurationStatus status = BConfigurationStatus.ok;
}
