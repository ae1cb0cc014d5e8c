/*
 * oasModbusUtilitiesCore:ConfigurationStatus in the browser: the bits of BConfigurationStatus and
 * its string form, hex bits with ";" and the encoded facets only when there are facets ("21").
 */
define([], function () {
  'use strict';

  // [bit, tag, display tag], in the order of BConfigurationStatus.flagsToString
  var FLAGS = [
    [0x01, 'modified', 'Modified'],
    [0x02, 'wrongModuleType', 'Wrong Module Type'],
    [0x04, 'autobaudingModified', 'Autobauding Modified'],
    [0x08, 'baudrateModified', 'Baudrate Modified'],
    [0x10, 'timeoutModified', 'Timeout Modified'],
    [0x20, 'offline', 'Offline'],
    [0x40, 'configFailure', 'Config Failure']
  ];

  function ConfigurationStatus(bits, facets) {
    this.bits = bits | 0;
    this.facets = facets || ''; // encoded facets, '' for none
  }

  ConfigurationStatus.FLAGS = FLAGS;
  ConfigurationStatus.DEFAULT = new ConfigurationStatus(0);

  ConfigurationStatus.decodeFromString = function (s) {
    var text = String(s), semicolon = text.indexOf(';');
    var hex = semicolon < 0 ? text : text.substring(0, semicolon);
    var facets = semicolon < 0 ? '' : text.substring(semicolon + 1);
    var bits = parseInt(hex, 16);
    // as Integer.parseInt(hex, 16); negative bits without facets fail in make() too
    if (!/^[+-]?[0-9a-f]+$/i.test(hex) || bits > 0x7fffffff || bits < -0x80000000 ||
        (bits < 0 && !facets)) {
      throw new Error('Invalid bits: ' + s);
    }
    return new ConfigurationStatus(bits, facets);
  };

  ConfigurationStatus.prototype = {
    constructor: ConfigurationStatus,
    encodeToString: function () {
      var hex = (this.bits >>> 0).toString(16); // as Integer.toHexString
      return this.facets ? hex + ';' + this.facets : hex;
    },
    getBits: function () { return this.bits; },
    getBit: function (mask) { return (this.bits & mask) !== 0; },
    // the bit set or cleared, facets kept
    withBit: function (mask, state) {
      return new ConfigurationStatus(state ? this.bits | mask : this.bits & ~mask, this.facets);
    },
    isOk: function () { return this.bits === 0; },
    // true also for the autobauding, baudrate and timeout bits, as in BConfigurationStatus
    isModified: function () { return (this.bits & 0x1d) !== 0; },
    flagsToString: function () {
      var that = this;
      if (this.bits === 0) { return 'ok'; }
      return FLAGS.filter(function (f) {
        return f[0] === 0x01 ? that.isModified() : that.getBit(f[0]);
      }).map(function (f) { return f[2]; }).join(', ');
    },
    toString: function () { return '{' + this.flagsToString() + '}'; }
  };

  return ConfigurationStatus;
});
