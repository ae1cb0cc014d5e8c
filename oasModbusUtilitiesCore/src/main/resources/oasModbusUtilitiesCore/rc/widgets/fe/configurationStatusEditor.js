/*
 * Field editor of a ConfigurationStatus: the status as read-only text and one check box per flag.
 * Loaded with the status (string form or slot) or with a component: edits its slot params.slot
 * (default status), read-only (text only) when that slot is readonly.
 */
define(['jquery', 'bajaux/Widget', 'nmodule/oasModbusUtilitiesCore/rc/datatypes/configurationStatus'],
  function ($, Widget, ConfigurationStatus) {
    'use strict';

    function Editor(params) { Widget.call(this, params); this.slot = this.params.slot || 'status'; }
    Editor.prototype = Object.create(Widget.prototype);
    Editor.prototype.constructor = Editor;

    Editor.prototype.doInitialize = function (dom) {
      var that = this;
      dom.empty().append('<span class="text"></span>');
      ConfigurationStatus.FLAGS.forEach(function (f) {
        $('<label>').append($('<input type="checkbox">').attr('name', f[1]), f[2]).appendTo(dom);
      });
      dom.on('change', 'input', function () {
        that.setModified(true);
        dom.find('.text').text(that.doRead().flagsToString());
      });
    };

    Editor.prototype.doLoad = function (value) {
      var dom = this.jq(), slot = value;
      this.component = value && typeof value.getSlots === 'function' ? value : null;
      if (this.component) { slot = value.get(this.slot); }
      this.status = ConfigurationStatus.decodeFromString(slot && slot.value !== undefined ? slot.value : slot);
      ConfigurationStatus.FLAGS.forEach(function (f) {
        dom.find('input[name=' + f[1] + ']').prop('checked', this.status.getBit(f[0]));
      }, this);
      dom.find('.text').text(this.status.flagsToString());
      dom.find('label').toggle(!(slot && slot.readonly));
    };

    Editor.prototype.doRead = function () {
      var dom = this.jq();
      return ConfigurationStatus.FLAGS.reduce(function (status, f) {
        return status.withBit(f[0], dom.find('input[name=' + f[1] + ']').prop('checked'));
      }, this.status);
    };

    Editor.prototype.doSave = function (status) {
      this.status = status;
      return this.component && this.component.set(this.slot, status.encodeToString());
    };

    return Editor;
  });
