/*
 * Stand-in for Niagara's page bootstrap (bajaux / BajaScript), written for this project:
 * loads the view named by window.VIEW = {js, ord} with RequireJS and opens it on its target; on a
 * property's value (VIEW.slot, the field editor) it passes the slot and offers Save unless readonly.
 */
(function () {
  'use strict';
  require.config({
    paths: {
      baja: '/stubs-web/baja',
      'bajaux/Widget': '/stubs-web/bajaux/Widget',
      jquery: '/npm/jquery/dist/jquery.min',
      'nmodule/oasModbusUtilitiesCore/rc': '/module/oasModbusUtilitiesCore/rc'
    }
  });
  // "/module/oasModbusUtilitiesCore/rc/x/y.js" -> "nmodule/oasModbusUtilitiesCore/rc/x/y"
  var id = window.VIEW.js.replace(/^\/module\//, 'nmodule/').replace(/\.js$/, '');
  require([id, 'baja', 'jquery'], function (View, baja, $) {
    var slot = window.VIEW.slot;
    function fail(e) { $('#view').text('Error: ' + e.message); }
    baja.Ord.make(window.VIEW.ord).get().then(function (component) {
      var widget = new View({ slot: slot });
      return widget.initialize($('#view')).then(function () { return widget.load(component); }).then(function () {
        if (slot && !component.get(slot).readonly) {
          $('<button>Save</button>').on('click', function () { widget.save().catch(fail); }).insertAfter('#view');
        }
      });
    }).catch(fail);
  });
}());
