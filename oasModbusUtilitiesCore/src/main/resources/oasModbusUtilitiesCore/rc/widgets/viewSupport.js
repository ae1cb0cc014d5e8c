/*
 * What all OAS views repeat: a table of a component's slots, set point editing, action buttons,
 * prev/next/overview links (config views) and a periodic refresh (status views).
 */
define(['jquery', 'baja', 'bajaux/Widget'], function ($, baja, Widget) {
  'use strict';

  var HIDDEN = 4; // Flags.HIDDEN
  var SIBLINGS = 'oasModbusUtilitiesCore:OasModuleConfigurationServerSideCallHandler';
  var STATUS = /^(status|active|display|out|in[A-Z]|Input|feedback|savePositionStatus)/;
  var REFRESH_MS = 5000;

  // set points, plus plain numbers, booleans and enums (a one-word value) that are not readonly
  function editable(s) {
    return !s.readonly && (/^setPoint/.test(s.name) ||
      /^baja:(Double|Float|Integer|Long|Boolean|StatusBoolean|RelTime)$/.test(s.type) ||
      (!/^baja:/.test(s.type) && /^\w+$/.test(s.value)));
  }

  function cell(text) { return $('<td>').text(text); }

  function fail(w) {
    return function (e) { w.jq().find('.msg').text('Error: ' + e.message); };
  }

  function render(w, c) {
    var rows = c.getSlots().filter(function (s) { return !(s.flags & HIDDEN); });
    var table = $('<table class="slots">');
    rows.forEach(function (s) {
      if (s.kind !== 'property' || !w.opts.show.test(s.name)) { return; }
      var tr = $('<tr>').append($('<th>').text(s.name), cell(s.display)).appendTo(table);
      if (w.opts.edit && editable(s)) {
        var input = $('<input>').val(s.value);
        $('<button>Set</button>').on('click', function () {
          c.set(s.name, input.val()).then(function () { render(w, c); }, fail(w));
        }).appendTo($('<td>').append(input).appendTo(tr));
      }
    });
    var actions = $('<div class="actions">');
    rows.forEach(function (s) {
      if (!w.opts.edit || s.kind !== 'action') { return; }
      var arg = $('<input placeholder="argument">');
      var button = $('<button>').text(s.name).on('click', function () {
        c.invoke(s.name, arg.val()).then(function (result) {
          w.jq().find('.msg').text(s.name + ' done' + (result ? ': ' + result : ''));
          return c.refresh().then(function () { render(w, c); });
        }).catch(fail(w));
      });
      actions.append($('<div>').append(button, arg));
    });
    w.jq().find('.body').empty().append($('<h3>').text(c.getName()), table, actions);
  }

  function navigation(w, c) {
    return baja.rpc({ typeSpec: SIBLINGS, method: 'getSiblings', args: [c.getNavOrd(), ''] })
      .then(function (answer) {
        var json = JSON.parse(answer), nav = w.jq().find('.nav').empty();
        ['previous', 'overview', 'next'].forEach(function (key) {
          var ord = json[key] && json[key][0];
          nav.append(ord ? $('<a>').attr('href', '?ord=' + encodeURIComponent(ord)).text(key)
            : $('<span>').text(key), ' ');
        });
      }).catch(function () { /* no siblings for this target */ });
  }

  // opts: edit (config view), show (slot names shown), child (show this child of the target),
  // render (replaces the slot table)
  function make(opts) {
    function View(params) { Widget.call(this, params); this.opts = opts; }
    View.prototype = Object.create(Widget.prototype);
    View.prototype.constructor = View;
    View.prototype.doInitialize = function (dom) {
      dom.html('<div class="nav"></div><div class="msg"></div><div class="body"></div>');
    };
    View.prototype.doLoad = function (component) {
      var w = this, draw = opts.render || render;
      var target = opts.child ? baja.Ord.make(component.getNavOrd() + '/' + opts.child).get()
        : Promise.resolve(component);
      return target.then(function (c) {
        if (opts.edit) { navigation(w, c); }
        if (!opts.edit && !opts.render) {
          clearInterval(w.timer);
          w.timer = setInterval(function () {
            c.refresh().then(function () { draw(w, c); }, fail(w));
          }, REFRESH_MS);
        }
        return draw(w, c);
      });
    };
    return View;
  }

  return {
    make: make,
    configView: function (child) { return make({ edit: true, show: /./, child: child }); },
    statusView: function (child) { return make({ edit: false, show: STATUS, child: child }); }
  };
});
